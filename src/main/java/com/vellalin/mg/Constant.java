/*
 * Relative request paths that are appended to a base URL from Constants, plus custom-scheme URIs.
 * Page redirects to those URIs are matched by prefix to detect when a flow has finished.
 */
package com.vellalin.mg;

public class Constant {

	public static final String MEMBER_LOGIN_URL = "/vellalin2/gameUser/login.json";

	public static final String MEMBER_REGISTER_URL = "/vellalin2/gameUser/register.json";
	
	public static final String MEMBER_LOGOUT_URL = "/vellalin2/gameUser/logout.json";

	public static final String MEMBER_PAYMENT_URL = "/vellalin/payment.jsp";

	/**
	 * Vellalin's payment web client treats any loaded URL starting with this value as the end of
	 * the payment flow.
	 */
	public static final String REDIRECT_URI_PAYMENT = "mgpayment://success";

	public static final String REDIRECT_URI = "mgconnect://success";

	public static final String CANCEL_URI = "mgconnect://cancel";
	
	// 广告
	public static final String MEMVER_AD_URL = "/vellalin2/ad/check.json";
	
	// 同步服务器
	public static final String MEMVER_FETCH_SERVER_URL = "/vellalin2/gameUser/fetchServerId.json";
	
	public static final String CHECK_VERSION_URL = "/vellalin/version/check.action";

}
