/*
 * Runs the version check as soon as the screen is created. InitTask asks the server off the main
 * thread, keeps the server's message, and opens the returned download url in a viewer when the
 * reported version differs from the installed one. When the task ends, the static callbackListener
 * gets 0 for a "000" response code or 1 otherwise, with that message, and the screen finishes. The
 * listener is read only when the task is done, so it must be set by then.
 */
package com.vellalin.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.vellalin.appserver.MGCallbackListener;
import com.vellalin.data.VellalinControl;
import com.vellalin.mg.Constant;
import com.vellalin.task.TaskAdapter;
import com.vellalin.task.TaskParams;
import com.vellalin.task.TaskResult;
import com.vellalin.task.VellalinTask;
import com.vellalin.to.VerInfoTo;
import com.vellalin.utils.Util;

/**
 * 初始化界面：检查版本，有新版本时打开其下载地址
 */
public class MGInitActivity extends Activity {

	/**
	 * Static, so it is shared by every instance and set by the caller rather than passed in the
	 * intent.
	 */
	public static MGCallbackListener callbackListener;

	private String appId, appKey;
	private String message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Landscape unless the starter passes false.
		boolean isLandscape = intent.getBooleanExtra("orientation_landscape", true);
		setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		appId = intent.getStringExtra("app_id");
		appKey = intent.getStringExtra("app_key");

		VellalinTask task = new InitTask();
		task.setListener(new TaskAdapter() {

			@Override
			public String getName() {
				return "InitTask";
			}

			@Override
			public void onPostExecute(VellalinTask task, TaskResult result) {
				if (callbackListener != null) {
					// message is still null when the check failed before a reply was parsed.
					callbackListener.callback(result == TaskResult.OK ? 0 : 1, message);
				}
				finish();
			}
		});
		task.execute();
	}

	class InitTask extends VellalinTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				VerInfoTo verInfo = VellalinControl.getInstance(MGInitActivity.this, appId, appKey)
						.checkVersionUpdate(Constant.CHECK_VERSION_URL);
				if (verInfo == null) {
					return TaskResult.FAILED;
				}
				message = verInfo.response_msg;
				// Example: url set, server version "1.1", installed "1.0" opens the url; an empty
				// url or equal versions open nothing.
				if (!TextUtils.isEmpty(verInfo.url)
						&& !verInfo.version.equals(Util.getAPkVersion(MGInitActivity.this))) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(verInfo.url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				// Opening the download does not decide the result; only the code "000" counts as
				// OK.
				return "000".equals(verInfo.response_code) ? TaskResult.OK : TaskResult.FAILED;
			} catch (Exception e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
		}
	}
}
