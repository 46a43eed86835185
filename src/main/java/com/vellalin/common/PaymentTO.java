/*
 * Plain holder of a payment request's fields, all strings, set directly with no checks.
 */
package com.vellalin.common;

public class PaymentTO {

	public String uid;
	public String usn;
	public String gid;
	public String sid;
	public String nickname;
	public String timestamp;
	public String eif;
	public String channelcode;
	public String adcode;
	public String bakurl;
	public String fixedmoney;
	public String paymoney;
}
