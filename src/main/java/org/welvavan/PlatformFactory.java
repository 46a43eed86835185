/*
 * Lazily creates a single PlatformKuDong instance and returns that same instance on every later
 * call.
 */
package org.welvavan;

public class PlatformFactory {
	
	private static PlatformInterface platformObj = null;
	
	public static PlatformInterface getPlatform(){
	    if (platformObj == null) {
	          platformObj = new PlatformKuDong();
    	}
	    
	    return platformObj;
	}
}
