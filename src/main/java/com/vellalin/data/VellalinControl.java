/*
 * Sends the SDK's HTTP requests through one shared client. The server base URL is fixed when the
 * first instance is built. Each call posts a body map to that base plus a relative path, and a
 * non-empty reply is parsed into a response object. Callers normally go through getInstance, so
 * every request shares the same base URL and client.
 */
package com.vellalin.data;

import android.content.Context;
import android.text.TextUtils;

import com.vellalin.common.Constants;
import com.vellalin.http.MgHttpClient;
import com.vellalin.to.ResponseTo;
import com.vellalin.to.VerInfoTo;
import com.vellalin.utils.ResourceUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class VellalinControl {

	/**
	 * Set once in the constructor; the test base is used when the mg_debug_mode string resource
	 * equals "1", otherwise the live base.
	 */
	private String BASE_URL;

	private static VellalinControl vellalinControl;

	private MgHttpClient httpClient;

	public VellalinControl(Context context, String appId, String appKey) {
		if("1".equals(context.getString(ResourceUtil.getStringId(context, "mg_debug_mode"))))
			BASE_URL = Constants.BASE_URL_TEST;
		else
			BASE_URL = Constants.BASE_URL_ACTION;

		httpClient = new MgHttpClient(context, appId, appKey);
	}

	/**
	 * Lazy singleton: only the first call's context, appId and appKey are used, and later calls
	 * return that instance unchanged.
	 */
	public static VellalinControl getInstance(Context context, String appId,
			String appKey) {
		if (vellalinControl == null) {
			vellalinControl = new VellalinControl(context, appId, appKey);
		}

		return vellalinControl;
	}

	public ResponseTo login(String url, Map<String, Object> bodyMap)
			throws JSONException, UnsupportedEncodingException {

		String retString = httpClient
				.doPost(BASE_URL + url, bodyMap);

		// A null or empty reply yields null rather than an exception, so callers must check for
		// null before reading the response.
		return !TextUtils.isEmpty(retString) ? new ResponseTo(retString) : null;
	}

	public ResponseTo register(String url, Map<String, Object> bodyMap)
			throws JSONException, UnsupportedEncodingException {

		String retString = httpClient
				.doPost(BASE_URL + url, bodyMap);

		return !TextUtils.isEmpty(retString) ? new ResponseTo(retString) : null;
	}
	
	public ResponseTo logout(String url, Map<String, Object> bodyMap) throws JSONException {
		String ret = httpClient.doPost(BASE_URL + url, bodyMap);
		
		return !TextUtils.isEmpty(ret) ? new ResponseTo(ret) : null;
	}
	
	public ResponseTo adCheck(String url, Map<String, Object> bodyMap) throws JSONException {
		String ret = httpClient.doPost(BASE_URL + url, bodyMap);
		
		return !TextUtils.isEmpty(ret) ? new ResponseTo(ret) : null;
	}
	
	/**
	 * The server reply is discarded; the request is sent only for its effect on the server.
	 */
	public void fetchServerId(String url, Map<String, Object> bodyMap) {
		httpClient.doPost(BASE_URL + url, bodyMap);
	}
	
	public VerInfoTo checkVersionUpdate(String url) throws JSONException {
		// Sends an empty body map, so only the path and the client's own parameters reach the
		// server.
		String ret = httpClient.doPost(BASE_URL + url, new HashMap<String, Object>());
		
		return !TextUtils.isEmpty(ret) ? VerInfoTo.parse(ret) : null;  
	}
	
	
}
