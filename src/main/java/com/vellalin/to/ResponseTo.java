/*
 * Parses a whole server reply in the constructor; missing string keys become empty strings, never
 * null.
 */
package com.vellalin.to;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply of the SDK's server; its JSON keys are the field names.
 */
public class ResponseTo {

	public String response_code;
	public String response_msg;
	public String mid;
	public String username;
	public String nickname;
	public String submitapps;
	public boolean maintail;
	public String closeurl;
	public AdTo adTo;

	/**
	 * Throws JSONException only when the text is not a JSON object.
	 */
	public ResponseTo(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		response_code = obj.optString("response_code");
		response_msg = obj.optString("response_msg");
		mid = obj.optString("mid");
		username = obj.optString("username");
		nickname = obj.optString("nickname");
		submitapps = obj.optString("submitapps");
		// A missing maintail reads as false.
		maintail = obj.optBoolean("maintail", false);
		closeurl = obj.optString("closeurl");
		// adTo stays null when the reply has no ad object.
		JSONObject ad = obj.optJSONObject("ad");
		if (ad != null) {
			adTo = new AdTo(ad);
		}
	}
}
