/*
 * Logs the player back in automatically with the username and password saved from an earlier
 * session, and also offers a switch to another account. When the network check passes, onCreate
 * schedules goLogin two seconds later, which runs LoginTask off the UI thread, and tListener turns
 * its TaskResult into either a callback on the static listener plus finish(), or an alert that
 * keeps the screen open. changeUser removes the pending runnable and cancels a running task before
 * passing the listener on to MGLoginActivity. The static listener must be assigned before this
 * activity starts, because every non-alert result calls it.
 */
package com.vellalin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.vellalin.data.VellalinControl;
import com.vellalin.error.VellalinError;
import com.vellalin.listener.DialogListener;
import com.vellalin.mg.Constant;
import com.vellalin.mgutil.MGUtil;
import com.vellalin.task.VellalinTask;
import com.vellalin.task.TaskAdapter;
import com.vellalin.task.TaskListener;
import com.vellalin.task.TaskParams;
import com.vellalin.task.TaskResult;
import com.vellalin.to.ResponseTo;
import com.vellalin.utils.MD5;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.ThreeDES;
import com.vellalin.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class MGLoginingActivity extends Activity {

	private String appId, appKey;
	private String error_msg;
	private VellalinTask mTask;
	private boolean mIsLandscape;

	/**
	 * Shared with whoever starts this activity, and handed on to MGLoginActivity when the user
	 * switches account.
	 */
	public static DialogListener listener;

	private Handler handler;
	private Runnable runnable;

	private Context context;

	private Bundle bundle;

	private TextView mg_logining_tv;

	/**
	 * Receives the task's result on the UI thread; error_msg and bundle have already been filled
	 * in by the background step by the time it runs.
	 */
	private TaskListener tListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "LoginTask";
		}

		@Override
		public void onPostExecute(VellalinTask task, TaskResult result) {
			// On success the caller gets the bundle built from the response and then onCannel, in
			// that order, before the screen closes.
			if (result == TaskResult.LOGIN_SUCCESS) {
				listener.onComplete(bundle);
				listener.onCannel();
				MGLoginingActivity.this.finish();
			} else if (result == TaskResult.LOGIN_ERRORLOGINNAME) {
				// Wrong name, disabled login and disabled game only show the server message and
				// leave the screen open, so the user can still tap change user.
				Util.alert(context, error_msg);
			} else if (result == TaskResult.LOGIN_DISABLE) {
				Util.alert(context, error_msg);
			} else if (result == TaskResult.GAME_IS_DISABLE) {
				Util.alert(context, error_msg);
			} else {
				// Every other result, including FAILED from an exception, is reported as an error
				// and closes the screen.
				listener.onVellalinError(new VellalinError(error_msg));
				listener.onCannel();
				MGLoginingActivity.this.finish();
			}
		}

	};

	/**
	 * auto login and change user
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			// Landscape is the default when the extra is missing.
			mIsLandscape = intent.getBooleanExtra(
					"orientation_landscape", true);
		}
		setRequestedOrientation(mIsLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(ResourceUtil.getLayoutId(MGLoginingActivity.this,
				"mg_logining"));
		context = getBaseContext();

		appId = getIntent().getStringExtra("app_id");
		appKey = getIntent().getStringExtra("app_key");

		findViewById(ResourceUtil.getId(this, "mg_changeuser"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						changeUser();
					}
				});

		// Without a network the login is never scheduled, and the user can only switch account.
		if (Util.checkNet(context)) {
			handler = new Handler();
			runnable = new Runnable() {
				@Override
				public void run() {
					goLogin();
				}
			};
			// The delay leaves time to tap change user before the saved account is used.
			handler.postDelayed(runnable, 2 * 1000);
		}
		mg_logining_tv = findViewById(ResourceUtil.getId(this,
				"mg_logining_tv"));
		mg_logining_tv.setText(Util.getValueFromSharedPreferencesSave(
				"mg_prefix_username", context));
	}

	@Override
	protected void onDestroy() {
		// Removing the runnable stops goLogin from firing after the activity is gone.
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
		}
		super.onDestroy();
	}

	private void goLogin() {
		// Guards against starting a second task while one is still running.
		if (mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING) {
			mTask = new LoginTask();
			mTask.setListener(tListener);
			mTask.execute();
		}
	}

	private void changeUser() {
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
		}

		// Cancelling here keeps an older login from reporting success after the user has chosen to
		// switch account.
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
			mTask = null;
		}

		MGLoginActivity.listener = listener;
		Intent intent = new Intent(context, MGLoginActivity.class);
		// NEW_TASK is needed because the intent is started from the base context, not from an
		// Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("orientation_landscape", mIsLandscape);
		intent.putExtra("app_id", appId);
		intent.putExtra("app_key", appKey);
		context.startActivity(intent);
		MGLoginingActivity.this.finish();
	}

	/**
	 * background task
	 * 
	 */
	class LoginTask extends VellalinTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult result = null;
			try {
				String usn = Util.getValueFromSharedPreferencesSave(
						"mg_prefix_username", context);
				// The saved signature is decrypted with appKey to get the plain password back.
				String mg_pwd = new ThreeDES().desedeDecoder(Util
						.getValueFromSharedPreferencesSave("mg_prefix_sig",
								context), appKey);
				Map<String, Object> bodyMap = new HashMap<String, Object>();
				bodyMap.put("game_user_name", usn);
				// Only the MD5 digest of the password is sent to the server.
				bodyMap.put("game_user_password", MD5.toMD5(mg_pwd));
				ResponseTo responseTo = VellalinControl
						.getInstance(context, appId, appKey).login(
								Constant.MEMBER_LOGIN_URL, bodyMap);
				// Stored before the code is checked, so every branch, the catch excepted, alerts
				// with the server's own message.
				error_msg = responseTo.response_msg;
				if ("000".equals(responseTo.response_code)) {
					// A "000" response with maintail set opens closeurl in a viewer instead of
					// storing the login.
					if (!responseTo.maintail) {
						// The password is encrypted again so that the saved signature stays
						// consistent with appKey.
						String sig_reg = new ThreeDES().desedeEncoder(mg_pwd,
								appKey);
						bundle = MGUtil.saveInfoToBundle(responseTo, appId,
								sig_reg);
						Util.sharedPreferencesSave(bundle, context);
						// The token is read back after sharedPreferencesSave, so it reflects the
						// value that call stored under mg_prefix_scode.
						bundle.putString(
								"mg_prefix_token",
								Util.getValueFromSharedPreferencesSave(
										"mg_prefix_scode", context));
						MGUtil.updateInfoToDB(context, responseTo);
						result = TaskResult.LOGIN_SUCCESS;
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(responseTo.closeurl));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						result = TaskResult.GAME_IS_DISABLE;
					}
				} else if ("303".equals(responseTo.response_code)) {
					result = TaskResult.LOGIN_ERRORLOGINNAME;
				} else if ("302".equals(responseTo.response_code)) {
					result = TaskResult.LOGIN_DISABLE;
				} else if ("306".equals(responseTo.response_code)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(responseTo.closeurl));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					result = TaskResult.GAME_IS_DISABLE;
				} else {
					result = TaskResult.FAILED;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = TaskResult.FAILED;
			}
			return result;
		}
	}
}
