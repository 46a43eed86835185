/*
 * Receives a numeric result code and a message, which may be null.
 */
package com.vellalin.appserver;

public interface MGCallbackListener {

	void callback(int code, String message);
}
