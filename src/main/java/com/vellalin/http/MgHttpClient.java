/*
 * Posts one JSON request and returns the raw reply text. The caller's map is extended with the app
 * id, the channel and ad codes from the mg_channel string, and the saved mid and scode when
 * present. A nonempty scode in the reply is saved back, so the next request sends it. Any failure,
 * including a reply that is not a JSON object, gives null.
 */
package com.vellalin.http;

import android.content.Context;
import android.text.TextUtils;

import com.vellalin.common.Constants;
import com.vellalin.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts a request to the SDK's server as a JSON object, with the app, the channel and the saved
 * session added, and keeps the session code that the server hands back.
 */
public class MgHttpClient {

	/**
	 * Ten seconds each for connecting and for reading.
	 */
	private static final int TIMEOUT = 10 * 1000;

	private Context context;

	private String appId;

	public MgHttpClient(Context context, String appId, String appKey) {
		this.context = context.getApplicationContext();
		this.appId = appId;
	}

	/**
	 * @return the reply's text, or null when the server can't be reached
	 */
	public String doPost(String url, Map<String, Object> bodyMap) {
		HttpURLConnection conn = null;
		try {
			JSONObject body = new JSONObject(bodyMap);
			body.put("app_id", appId);
			// Example: "1001|2001" gives channelcode "1001" and adcode "2001"; a value without '|'
			// makes channelAd[1] throw, and the call returns null.
			String[] channelAd = Util.getChannel(context).split("\\|");
			body.put("channelcode", channelAd[0]);
			body.put("adcode", channelAd[1]);
			for (String name : new String[] { "mid", "scode" }) {
				// An empty string means not saved, so that key is left out rather than sent empty.
				String value = Util.getValueFromSharedPreferencesSave(Constants.MG_PREFIX_STR + name, context);
				if (!TextUtils.isEmpty(value)) {
					body.put(name, value);
				}
			}

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			out.close();

			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			for (int n; (n = in.read(chunk)) != -1;) {
				buffer.write(chunk, 0, n);
			}
			in.close();
			String reply = buffer.toString("UTF-8");

			// The reply is parsed here only for scode; a reply without one leaves the saved value
			// as it is.
			String scode = new JSONObject(reply).optString("scode");
			if (!TextUtils.isEmpty(scode)) {
				Util.setValueFromSharedPreferences(Constants.MG_PREFIX_STR + "scode", scode, context);
			}
			return reply;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
