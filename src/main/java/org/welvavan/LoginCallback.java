/*
 * Turns login outcomes into JSON strings with funcType "login" and passes them to
 * Dispatcher.luaToJava. Both error callbacks report resultCode 1, while a completion reports 0
 * with mid and token, or 1 when no mid came back.
 */
package org.welvavan;

import android.os.Bundle;

import com.vellalin.error.DialogError;
import com.vellalin.error.VellalinError;
import com.vellalin.listener.DialogListener;

import org.common.Dispatcher;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginCallback implements DialogListener {

	//登录失败
	@Override
	public void onError(DialogError e) {
		JSONObject json = new JSONObject();
    	try {
        	json.put("funcType", Constant.func_login);
        	json.put("resultCode", 1);

    		Dispatcher.luaToJava(json.toString());

    	} catch  (JSONException e1) {
    		e1.printStackTrace();
    	}
	}
	
	//登录成功
	@Override
	public void onComplete(Bundle values) {
		// A completion without a mid (the back key's state 308) is no login: resultCode 1.
		String t_mid = values.getString("mg_prefix_mid");
		String t_token = values.getString("mg_prefix_token");
    	JSONObject json = new JSONObject();
    	try {
        	json.put("funcType", Constant.func_login);
        	json.put("resultCode", t_mid == null ? 1 : 0);
        	// Android's JSONObject.put removes the key when the value is null, so a result without
        	// a mid carries no mid field at all; a null token is dropped the same way.
        	json.put("mid", t_mid);
        	json.put("token", t_token);

    		Dispatcher.luaToJava(json.toString());

    	} catch  (JSONException e) {
    		e.printStackTrace();
    	}
	}

	@Override
	public void onCannel() {
		
	}

	//错误提示
	@Override
	public void onVellalinError(VellalinError vellalinError) {
		// SDK errors are reported exactly like dialog errors, with resultCode 1 and no mid or
		// token, so the JSON cannot tell the two apart.
		JSONObject json = new JSONObject();
    	try {
        	json.put("funcType", Constant.func_login);
        	json.put("resultCode", 1);

    		Dispatcher.luaToJava(json.toString());
    	} catch  (JSONException e) {
    		e.printStackTrace();
    	}
	}	
}
