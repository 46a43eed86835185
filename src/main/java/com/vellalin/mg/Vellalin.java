/*
 * Public SDK entry point. It starts the init and login activities, sends server-selection and
 * logout requests through VellalinControl, and shows payment as a web page inside a dialog.
 * Listeners are passed to the activities through their static fields before each activity is
 * started. The landscape flag is stored by mgInit and reused by mgLogin and mgPayment, so it stays
 * false unless mgInit runs first. Payment results come back when the page redirects to
 * REDIRECT_URI_PAYMENT, which MGPayWebViewClient intercepts.
 */
package com.vellalin.mg;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellalin.activity.MGInitActivity;
import com.vellalin.activity.MGLoginActivity;
import com.vellalin.activity.MGLoginingActivity;
import com.vellalin.appserver.MGBaseAbstract;
import com.vellalin.appserver.MGCallbackListener;
import com.vellalin.common.Constants;
import com.vellalin.common.PaymentTO;
import com.vellalin.data.VellalinControl;
import com.vellalin.error.VellalinError;
import com.vellalin.listener.DialogListener;
import com.vellalin.listener.PaymentListener;
import com.vellalin.listener.ServiceListener;
import com.vellalin.to.ResponseTo;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.Util;
import com.vellalin.view.MGDialog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class Vellalin extends MGBaseAbstract {
	
	private String appId;
	
	private String appKey;
	
	/**
	 * Remembered from mgInit and forwarded to later activities and the payment dialog.
	 */
	private boolean isLandscape;
	
	public Vellalin(String appId, String appKey) {
		super(appId, appKey);
		this.appId = appId;
		this.appKey = appKey;		
	}

	@Override
	public void mgInit(Context context, boolean isLandscape, MGCallbackListener callbackListener) {
		// The static listener has to be set before startActivity so that the new activity can find
		// it once it is running.
		MGInitActivity.callbackListener = callbackListener;
		this.isLandscape = isLandscape;
		Intent intent = new Intent(context, MGInitActivity.class);
		intent.putExtra("app_id", appId);
		intent.putExtra("app_key", appKey);
		intent.putExtra("orientation_landscape", isLandscape);
		context.startActivity(intent);	
	}
	
	@Override
	public void mgLogin(Context context, DialogListener listener) {
		
		String usn = Util
				.getValueFromSharedPreferencesSave("mg_prefix_username",
						context);
		String sig = Util.getValueFromSharedPreferencesSave(
						"mg_prefix_sig", context);
		
		Intent intent = null;
		// A saved username and sig together select the auto-login screen; if either one is empty,
		// the manual login screen is shown.
		if (!TextUtils.isEmpty(usn) && !TextUtils.isEmpty(sig)) {
			MGLoginingActivity.listener = listener;
			intent = new Intent(context, MGLoginingActivity.class);
		} else {
			MGLoginActivity.listener = listener;
			intent = new Intent(context, MGLoginActivity.class);
		}
		// NEW_TASK lets the activity start when the given context is not an Activity, such as an
		// application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("orientation_landscape", isLandscape);
		intent.putExtra("app_id", appId);
		intent.putExtra("app_key", appKey);
		context.startActivity(intent);	
		
	}
	
	@Override
	public void mgSendCpSid(Context context, String uid, String sid) {
		SendCpSid send = new SendCpSid(context);
		// Parameter order is fixed: doInBackground reads index 0 as the path, 1 as the user id and
		// 2 as the server code.
		send.execute(Constant.MEMVER_FETCH_SERVER_URL, uid, sid);
	}
	
	/**
	 * Runs the server-id request off the UI thread, because fetchServerId blocks on the HTTP post.
	 */
	class SendCpSid extends AsyncTask<String, Void, Void> {
		
		Context context;
		
		SendCpSid() {
			
		}
		
		SendCpSid(Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(String... params) {
			Map<String, Object> bodyMap = new HashMap<String, Object>();
			bodyMap.put("user_id", params[1]);
			bodyMap.put("cp_game_server_code", params[2]);
			VellalinControl.getInstance(context, appId, appKey)
				.fetchServerId(params[0], bodyMap);
			
			return null;
		}
	}

	@Override
	public void mgLogout(Context context, ServiceListener listener) {
		Map<String, Object> bodyMap = new HashMap<String, Object>();
		try {
			// The request runs on the calling thread and blocks until the server replies.
			ResponseTo responseTo = VellalinControl.getInstance(context, appId, appKey)
				.logout(Constant.MEMBER_LOGOUT_URL, bodyMap);
			// Only the response code "000" counts as success; any other code goes to
			// onVellalinError with the server message.
			if("000".equals(responseTo.response_code)) {
				if(listener != null) {
					listener.onComplete(new Bundle());
				}
			} else {
				if(listener != null) {
					listener.onVellalinError(new VellalinError(responseTo.response_msg));
				}
			}
		} catch (JSONException e) {
			if(listener != null) {
				listener.onError(new Error(e.getMessage()));
			}
		}
		
		// Runs after the request whatever its outcome, including the JSONException path, so saved
		// credentials are always removed and the next mgLogin shows the manual login screen.
		Util.clearFormSharedPreferences(context);
	}

	@Override
	public void mgUserInfo() {
		
	}

	@Override
	public void mgPayment(Context context, PaymentTO payment, PaymentListener paymentListener) {
		
		String url = null;
		
		if("1".equals(context.getString(ResourceUtil.getStringId(context, "mg_debug_mode"))))
			url = Constants.BASE_URL_TEST + Constant.MEMBER_PAYMENT_URL;
		else
			url = Constants.BASE_URL_ACTION + Constant.MEMBER_PAYMENT_URL;
		
		// Returns before any dialog is built if the app lacks the INTERNET permission, and the
		// listener is not called in that case.
		if (context.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
			Util.alert(context, "Application require permission to access the Internet");
			return ;
    	}
		
		// Expects the channel string to have the form "channel|ad"; without a "|", reading index 1
		// throws ArrayIndexOutOfBoundsException.
		String[] channelAdStrings = Util.getChannel(context).split("\\|");
		payment.channelcode = channelAdStrings[0];
		payment.adcode = channelAdStrings[1];
		payment.bakurl = Constant.REDIRECT_URI_PAYMENT;
		// The timestamp is in milliseconds since the epoch, taken when the dialog is opened.
		payment.timestamp = String.valueOf(System.currentTimeMillis());
		
		MGDialog dialog = new MGDialog(context, isLandscape, genUrl(url, payment), paymentListener);
		dialog.setWebViewClient(new MGPayWebViewClient(paymentListener, dialog));
		dialog.show();
	}
	
	/**
	 * Builds the payment query string, URL-encoding only usn and nickname and adding the other
	 * fields as they are.
	 */
	private String genUrl(String url, PaymentTO payment) {
		String redrectUrl = "uid=" + payment.uid + "&gid=" + payment.gid +
				"&sid=" + payment.sid + "&usn=" + URLEncoder.encode(payment.usn) + 
				"&nickname=" + URLEncoder.encode(payment.nickname) + "&timestamp=" + payment.timestamp
				+ "&eif=" + payment.eif + "&channelcode=" + payment.channelcode + "&adcode=" + payment.adcode + 
				"&bakurl=" + payment.bakurl + "&fixedmoney=" + payment.fixedmoney + "&paymoney=" + payment.paymoney;

		// Adds "?" only when the URL has none; for example ".../vellalin/payment.jsp" becomes
		// ".../vellalin/payment.jsp?uid=...&paymoney=...".
		return url.indexOf("?") > -1 ? 
				url + redrectUrl : 
					url + "?" + redrectUrl;
	}
	
	/**
	 * Watches the payment page: it turns the final redirect into a result Bundle and shows a
	 * progress dialog while each page loads.
	 */
	class MGPayWebViewClient extends WebViewClient {
		
		private ProgressDialog progressDialog;
		
		private PaymentListener listener;
		
		private Dialog dialog;
		
		public MGPayWebViewClient(PaymentListener listener, Dialog dialog) {
			
			progressDialog = new ProgressDialog(dialog.getContext());
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage("正在加载...");
			
			this.dialog = dialog;
			this.listener = listener;
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			super.shouldOverrideUrlLoading(view, url);

			// Non-redirect URLs are loaded in the same WebView, and the method returns true in
			// both cases, so the WebView never handles the navigation itself.
			if(url.startsWith(Constant.REDIRECT_URI_PAYMENT)) {
				Bundle values = new Bundle();
				// pay_success is tested before pay_fail, and any other redirect is reported as
				// "back", meaning the user left without paying.
				if(url.contains("pay_success")) {
					values.putString("state", "success");	
				} else if(url.contains("pay_fail")) {
					values.putString("state", "fail");
				} else {
					values.putString("state", "back");
				}
				listener.onComplete(values);
				dialog.dismiss();
			} else {
				view.loadUrl(url);
			}
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.d("mgdialog", "[description:"+description+"] [errorCode:"+errorCode+"] [failingUrl:"+failingUrl+"]");
			// A load error is reported to the listener and closes the dialog, which ends the
			// payment flow.
			listener.onError(new Error(description));
			dialog.dismiss();
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Each page start shows the progress dialog again, and onPageFinished hides it, so
			// every redirect briefly shows the spinner.
			progressDialog.show();
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressDialog.dismiss();
		}
	}
}
