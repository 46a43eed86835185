/*
 * Holds the app credentials passed to the SDK and the func names that both requests and callback
 * results use.
 */
package org.welvavan;

public class Constant {

    //酷动应用ID
    static final String appId = "YOUR_APP_ID";

    //酷动应用key
    static final String appkey = "YOUR_APP_KEY";

    static final String func_pay = "pay";
    static final String func_login = "login";
    static final String func_enterGame = "enter";
    static final String func_logout = "logout";
}
