/*
 * Service call outcome: values on success, a java.lang.Error, or an SDK error.
 */
package com.vellalin.listener;

import android.os.Bundle;

import com.vellalin.error.VellalinError;

public interface ServiceListener {

	void onComplete(Bundle values);

	void onError(Error e);

	void onVellalinError(VellalinError vellalinError);
}
