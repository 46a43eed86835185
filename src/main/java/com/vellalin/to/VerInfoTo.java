package com.vellalin.to;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The version check's reply: the newest version's name and its download url.
 */
public class VerInfoTo {

	public String response_code;
	public String response_msg;
	public String version;
	public String url;

	public static VerInfoTo parse(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		VerInfoTo to = new VerInfoTo();
		to.response_code = obj.optString("response_code");
		to.response_msg = obj.optString("response_msg");
		to.version = obj.optString("version");
		to.url = obj.optString("url");
		return to;
	}
}
