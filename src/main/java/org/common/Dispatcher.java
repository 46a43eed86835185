package org.common;

import android.util.Log;

/**
 * The game's bridge back to its script side: each result goes to the receiver that the script
 * side registered.
 */
public class Dispatcher {

	public interface Receiver {
		void onMessage(String json);
	}

	private static Receiver receiver;

	public static void setReceiver(Receiver r) {
		receiver = r;
	}

	public static void luaToJava(String json) {
		Log.d("Dispatcher", json);
		if (receiver != null) {
			receiver.onMessage(json);
		}
	}
}
