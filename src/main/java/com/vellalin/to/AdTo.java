/*
 * Reads the ad object of a server reply; optString turns each missing key into an empty string.
 */
package com.vellalin.to;

import org.json.JSONObject;

public class AdTo {

	public String ad_name;
	public String game_name;
	public String channel_name;
	public String ad_type_name;

	public AdTo(JSONObject obj) {
		ad_name = obj.optString("ad_name");
		game_name = obj.optString("game_name");
		channel_name = obj.optString("channel_name");
		ad_type_name = obj.optString("ad_type_name");
	}
}
