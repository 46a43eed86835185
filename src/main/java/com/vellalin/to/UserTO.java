/*
 * One saved account, as a row of DatabaseUtil's user table.
 */
package com.vellalin.to;

public class UserTO {

	public long mid;
	public String userName;
	public String password;
	public String nickName;
	public long lastLoginTime;
}
