/*
 * Static helpers used across the SDK: a network check that toasts when offline, string storage in
 * one private preferences file, and lookups of the app's version name and channel string. Every
 * write commits synchronously, so a value can be read as soon as the call returns.
 */
package com.vellalin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

public class Util {

	/** The one preferences file in which the SDK keeps its session. */
	private static final String PREFERENCES_NAME = "mg_prefix_save";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Whether a network is connected; tells the user when not.
	 */
	public static boolean checkNet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		// Toasts need a thread with a looper, usually the main thread.
		alert(context, "网络不可用，请检查网络设置");
		return false;
	}

	public static void alert(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static String getValueFromSharedPreferencesSave(String key, Context context) {
		// A missing key reads as an empty string, never null.
		return preferences(context).getString(key, "");
	}

	public static void setValueFromSharedPreferences(String key, String value, Context context) {
		preferences(context).edit().putString(key, value).commit();
	}

	/**
	 * Saves each string of the bundle under its own key.
	 */
	public static void sharedPreferencesSave(Bundle bundle, Context context) {
		SharedPreferences.Editor editor = preferences(context).edit();
		for (String key : bundle.keySet()) {
			// Bundle.getString gives null for a non-string value, and putString with null removes
			// that key.
			editor.putString(key, bundle.getString(key));
		}
		editor.commit();
	}

	public static void clearFormSharedPreferences(Context context) {
		// Clears every key in the file, the saved session included.
		preferences(context).edit().clear().commit();
	}

	public static String getAPkVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package gives the empty string.
			return "";
		}
	}

	/**
	 * The channel and ad codes, as "channelcode|adcode".
	 */
	public static String getChannel(Context context) {
		// Throws Resources.NotFoundException when the app has no mg_channel string, since the id
		// is then 0.
		return context.getString(ResourceUtil.getStringId(context, "mg_channel"));
	}
}
