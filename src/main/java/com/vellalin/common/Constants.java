/*
 * Shared SDK values: the live and test server base URLs, which callers choose between using the
 * mg_debug_mode string resource.
 */
package com.vellalin.common;

public class Constants {

	public final static String SERVER_PHONE = "10000000000";

	public final static String BASE_URL_ACTION = "https://app.gamesdk.example:8080";//线上环境url

	public final static String BASE_URL_TEST = "https://test.gamesdk.example:8080";//测试环境url
	
	public final static String VELLALIN_SDK_VERSION = "3.1";
	
	public static final String MG_PREFIX_STR = "mg_prefix_";

}
