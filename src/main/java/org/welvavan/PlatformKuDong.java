/*
 * Parses each request's func_name and dispatches it to the SDK's login, payment, enter or logout
 * call, while results come back later through the callback classes. Init, login and payment are
 * posted to a main-looper handler, so doFunction returns before they run, but enterGame and logout
 * call the SDK on the caller's thread.
 */
package org.welvavan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vellalin.appserver.MGBaseAbstract;
import com.vellalin.common.PaymentTO;
import com.vellalin.mg.Vellalin;
import com.vellalin.utils.Util;

import org.cocos2dx.yijianmietian.YiJianMieTian;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes JSON requests to the Vellalin SDK. initSDK must run first, because every call uses the
 * m_context and m_mgBaseAbstract that it sets.
 */
public class PlatformKuDong implements PlatformInterface {
	
	private Context m_context;
	private MGBaseAbstract m_mgBaseAbstract;
	
	@Override
	public void doFunction(String jsonMessage){
	    try {
	    	JSONObject resultJson = new JSONObject(jsonMessage);
	    	
	    	// A missing func_name makes getString throw, which the catch only logs; an unknown
	    	// name matches no branch and is silently ignored.
	    	String funcName = resultJson.getString("func_name");
	    	
	    	if(funcName.equals(Constant.func_login)){
	    		login();
	    	}else if(funcName.equals(Constant.func_pay)){
	    		pay(resultJson);
	    	}else if(funcName.equals(Constant.func_enterGame)){
	    		enterGame(resultJson);
	    	}else if(funcName.equals(Constant.func_logout)){
	    		logoutGame();
	    	}	    	
	    } catch (JSONException e) {
	    	e.printStackTrace();
	    }	
	}
	
	@Override
	public void initSDK() {
		// The main activity serves as the context for every later SDK call made through m_context.
		m_context = YiJianMieTian.getMainActivity();
		m_mgBaseAbstract = MGBaseAbstract.getInstance(Vellalin.class,
				m_context, Constant.appId, Constant.appkey);
		
        final InitCallback t_initCallBack = new InitCallback();
                
		// m_mgBaseAbstract is assigned before the post, so the Runnable finds it set when it runs
		// on the main thread.
		Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                m_mgBaseAbstract.mgInit(m_context,true,t_initCallBack);
            }
        });	
	}
	
	@Override
    public void destroy() {
		
    }


	private void login() {
		final LoginCallback t_loginCallback = new LoginCallback();
		
		Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
            	m_mgBaseAbstract.mgLogin(m_context, t_loginCallback);
            }
        });
	
	}

	
	private void pay(JSONObject payJson) {
		try {
            
	        final PaymentTO t_payMent = new PaymentTO(); 
	        // A missing serverId or roleName throws here, before anything is posted, so no payment
	        // starts and PayCallback sends no result.
	        String t_serverId = payJson.getString("serverId");
            String t_roleName = payJson.getString("roleName");            
	          
	        // The user id and username come from shared preferences under these keys, not from the
	        // request.
	        t_payMent.uid = Util.getValueFromSharedPreferencesSave("mg_prefix_mid", m_context);
            t_payMent.usn = Util.getValueFromSharedPreferencesSave("mg_prefix_username", m_context);
            t_payMent.gid = Constant.appId;
            t_payMent.sid = t_serverId;
            t_payMent.nickname = t_roleName;
            // Both amounts are always the string "0"; only serverId and roleName are taken from
            // the request.
            t_payMent.fixedmoney = "0";
            t_payMent.paymoney = "0";
	        
	        final PayCallback t_payCallBack = new PayCallback();            
	        
			Handler handler = new Handler(Looper.getMainLooper());
	        handler.post(new Runnable() {
	            @Override
	            public void run() {
	            	m_mgBaseAbstract.mgPayment(m_context,t_payMent, t_payCallBack);
	            }
	        });
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}

	private void enterGame(JSONObject enterJson) {
		try {
			
	        String t_serverId = enterJson.getString("serverId");
			
			String t_mid = Util.getValueFromSharedPreferencesSave("mg_prefix_mid", m_context);
			
			// Runs synchronously on the calling thread and fetches the main activity again rather
			// than using m_context.
			m_mgBaseAbstract.mgSendCpSid(YiJianMieTian.getMainActivity(), t_mid, t_serverId);
			
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}

	private void logoutGame() {	
	    LogoutCallback t_logoutCallback = new LogoutCallback();
	    
    	// Not posted to the main looper, so the SDK logout runs on whatever thread called
    	// doFunction.
    	m_mgBaseAbstract.mgLogout(m_context, t_logoutCallback);
	}
}
