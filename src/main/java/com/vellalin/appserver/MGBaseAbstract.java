/*
 * Base of a platform binding: the abstract methods are the SDK calls a game makes, from init and
 * login to logout and payment. getInstance keeps one process-wide instance, built by reflection.
 */
package com.vellalin.appserver;

import android.content.Context;

import com.vellalin.common.PaymentTO;
import com.vellalin.listener.DialogListener;
import com.vellalin.listener.PaymentListener;
import com.vellalin.listener.ServiceListener;

public abstract class MGBaseAbstract {

	private static MGBaseAbstract instance;

	public MGBaseAbstract(String appId, String appKey) {
	}

	/**
	 * Creates the given class through its (appId, appKey) constructor on the first call, and
	 * hands back that same instance afterwards.
	 */
	public static synchronized MGBaseAbstract getInstance(Class<? extends MGBaseAbstract> cls,
			Context context, String appId, String appKey) {
		if (instance == null) {
			try {
				// The class needs a public (String, String) constructor; a missing one or one that
				// throws becomes IllegalArgumentException. Later calls return the first instance,
				// whatever class or keys they pass.
				instance = cls.getConstructor(String.class, String.class).newInstance(appId, appKey);
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
		}
		return instance;
	}

	public abstract void mgInit(Context context, boolean isLandscape, MGCallbackListener callbackListener);

	public abstract void mgLogin(Context context, DialogListener listener);

	public abstract void mgSendCpSid(Context context, String uid, String sid);

	public abstract void mgLogout(Context context, ServiceListener listener);

	public abstract void mgUserInfo();

	public abstract void mgPayment(Context context, PaymentTO payment, PaymentListener paymentListener);
}
