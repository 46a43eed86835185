/*
 * Maps payment outcomes to JSON with funcType "pay" sent through Dispatcher.luaToJava, using three
 * result codes: 0 when the completion state is "success", 1 for any other completion state, and 2
 * for either error callback.
 */
package org.welvavan;

import android.os.Bundle;

import com.vellalin.error.VellalinError;
import com.vellalin.listener.PaymentListener;

import org.common.Dispatcher;
import org.json.JSONException;
import org.json.JSONObject;

public class PayCallback implements PaymentListener {
	
	//支付错误提示
	@Override
	public void onError(Error e) {
    	JSONObject json = new JSONObject();
    	try {
        	json.put("funcType", Constant.func_pay);
        	json.put("resultCode", 2);

    		Dispatcher.luaToJava(json.toString());

    	} catch  (JSONException e2) {
    		e2.printStackTrace();
    	}
	}
	
	//支付结果提示
	@Override
	public void onComplete(Bundle values) {
		String t_payStatus = values.getString("state");

    	JSONObject json = new JSONObject();
    	try {
    		// The comparison is exact and case-sensitive: a state of "Success" or "cancel" yields
    		// resultCode 1.
    		if(t_payStatus.equals("success")){
    			json.put("funcType", Constant.func_pay);
        		json.put("resultCode", 0);
    		}else{
    			json.put("funcType", Constant.func_pay);
        		json.put("resultCode", 1);
    		}
    			

    		Dispatcher.luaToJava(json.toString());

    	} catch  (JSONException e) {
    		e.printStackTrace();
    	}
		
	}

	//错误提示
	@Override
	public void onVellalinError(VellalinError vellalinError) {
    	// SDK errors share resultCode 2 with onError, so the JSON does not say which callback
    	// fired.
    	JSONObject json = new JSONObject();
    	try {
        	json.put("funcType", Constant.func_pay);
        	json.put("resultCode", 2);

    		Dispatcher.luaToJava(json.toString());

    	} catch  (JSONException e) {
    		e.printStackTrace();
    	}
	}
		
}
