/*
 * The calls a game makes on its platform: a JSON request, SDK init and teardown.
 */
package org.welvavan;

public interface PlatformInterface {

	void doFunction(String jsonMessage);

	void initSDK();

	void destroy();
}
