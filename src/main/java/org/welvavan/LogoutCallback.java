/*
 * Reports a completed logout as JSON with funcType "logout" through Dispatcher.luaToJava; the
 * error callbacks send nothing.
 */
package org.welvavan;

import android.os.Bundle;

import com.vellalin.error.VellalinError;
import com.vellalin.listener.ServiceListener;

import org.common.Dispatcher;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoutCallback implements ServiceListener {

	//注销失败
	@Override
	public void onError(Error e) {

	}
	
	//注销成功
	@Override
	public void onComplete(Bundle values) {
    	JSONObject json = new JSONObject();
    	try {
        	// Only funcType is set, with no resultCode, unlike the login and pay results, so
        	// receiving the message alone signals success.
        	json.put("funcType", Constant.func_logout);

    		Dispatcher.luaToJava(json.toString());
    	} catch  (JSONException e) {
    		e.printStackTrace();
    	}
		
	}

	@Override
	public void onVellalinError(VellalinError vellalinError) {
		
	}
}
