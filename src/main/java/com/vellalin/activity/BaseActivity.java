package com.vellalin.activity;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A screen of the SDK that can show a progress message while it waits for the server.
 */
public class BaseActivity extends Activity {

	private ProgressDialog progressDialog;

	public void showLoading(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	public void hideLoading() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
