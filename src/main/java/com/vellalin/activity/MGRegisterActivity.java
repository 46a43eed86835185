/*
 * Lets a new user create an account by entering a name and password, or by filling both fields
 * with random values, and then registers it with the server. goRegister validates both fields and
 * starts RegisterTask, which shows a loading message, posts the name and the MD5 of the password,
 * and on success saves the account to preferences and the database. tListener hides the loading
 * message, then either reports to the static listener and closes with result code 110, or alerts
 * and stays open. The static listener must be assigned before the activity starts.
 */
package com.vellalin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MGRegisterActivity extends BaseActivity {

	/**
	 * Filled by the background task on success and passed to the listener's onComplete.
	 */
	private Bundle retBundle;

	private boolean mIsLandscape;

	private String appId, appKey;
	private Context context;

	private String error_msg;

	public static DialogListener listener;

	private EditText mg_account_input_edit_register;
	private EditText mg_pwd_input_edit_register;

	private Button mg_btn_register_random_account;

	private VellalinTask mTask;

	private CheckBox mg_user_show_passord;

	/**
	 * Runs on the UI thread after RegisterTask; both closing branches set result 110 on the
	 * original intent before finish().
	 */
	private TaskListener tListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "RegisterTask";
		}

		@Override
		public void onPostExecute(VellalinTask task, TaskResult result) {
			// Hidden first, so the loading message never stays up over an alert.
			hideLoading();
			if (result == TaskResult.REGISTER_SUCCESS) {
				listener.onComplete(retBundle);
				listener.onCannel();
				MGRegisterActivity.this
						.setResult(110,
								getIntent());
				MGRegisterActivity.this.finish();
			} else if (result == TaskResult.REGISTER_NAME_IS_EXIST) {
				Util.alert(context, error_msg);
			} else if (result == TaskResult.GAME_IS_DISABLE) {
				Util.alert(context, error_msg);
			} else {
				listener.onVellalinError(new VellalinError(error_msg));
				listener.onCannel();
				MGRegisterActivity.this
						.setResult(110,
								getIntent());
				MGRegisterActivity.this.finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			mIsLandscape = intent.getBooleanExtra(
					"orientation_landscape", true);
		}
		setRequestedOrientation(mIsLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(ResourceUtil.getLayoutId(MGRegisterActivity.this,
				"mg_register"));
		context = getBaseContext();
		appId = getIntent().getStringExtra("app_id");
		appKey = getIntent().getStringExtra("app_key");

		mg_account_input_edit_register = findViewById(ResourceUtil
				.getId(this, "mg_account_input_edit_register"));
		mg_pwd_input_edit_register = findViewById(ResourceUtil
				.getId(this, "mg_pwd_input_edit_register"));
		mg_btn_register_random_account = findViewById(ResourceUtil
				.getId(this, "mg_btn_register_random_account"));
		mg_user_show_passord = findViewById(ResourceUtil.getId(this,
				"mg_user_show_passord"));

		findViewById(ResourceUtil.getId(this, "mg_btn_register_comm"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Without a network the tap does nothing.
						if (Util.checkNet(context))
							goRegister();
					}
				});

		mg_btn_register_random_account
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Fills both fields; the values still go through the same checks in
						// goRegister.
						mg_account_input_edit_register.setText(MGUtil
								.randomUId());
						mg_pwd_input_edit_register.setText(MGUtil
								.randomPsd());
					}
				});

		mg_user_show_passord
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Toggles between a visible and a masked password field; the text itself
						// is unchanged.
						if (isChecked) {
							mg_pwd_input_edit_register.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						} else {
							mg_pwd_input_edit_register.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
					}
				});
	}

	/**
	 * Checks the input values and starts the registration
	 */
	protected void goRegister() {
		String mg_account = mg_account_input_edit_register.getText().toString();
		String mg_pwd = mg_pwd_input_edit_register.getText().toString();
		// The checks short-circuit, so a bad account shows only its own alert and the password is
		// not checked.
		if (checkUserId(mg_account) && checkPassword(mg_pwd)) {
			if (mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING) {
				mTask = new RegisterTask();
				mTask.setListener(tListener);
				mTask.execute();
			}
		}
	}

	/**
	 * inspect on user's account
	 * 
	 * @param mg_account
	 *            the account to check
	 * @return true if the account is valid
	 */
	public boolean checkUserId(String mg_account) {
		// Each failure shows one alert and returns false; only a name that passes all three checks
		// returns true.
		boolean flag = false;
		if (TextUtils.isEmpty(mg_account)) {
			Util.alert(context, "请输入蘑菇帐号");
		} else if (mg_account.length() < 6 || mg_account.length() > 10) {
			Util.alert(context, "用户名长度为6-10位");
		} else if (!isRegisterUserName(mg_account)) {
			Util.alert(context, "用户名只能以英文开头，可包含英文、数字或“_”（下划线）");
		} else {
			flag = true;
		}
		return flag;
	}
	
	private boolean isRegisterUserName(String account) {
		// One leading letter, then up to nine letters, digits, dots or underscores, so 1 to 10
		// chars in all; "a_b.12" matches, "1abcde" does not.
		String pattern = "^[a-zA-Z]{1}([a-zA-Z0-9]|[._]){0,9}$";
		Pattern pa = Pattern.compile(pattern);
		Matcher match = pa.matcher(account);
		// With ^ and $ anchoring both ends, find() succeeds only when the whole string matches.
		return match.find();
	}

	/**
	 * inspect on user's password
	 * 
	 * @param mg_pwd
	 *            the password to check
	 * @return true if the password is valid
	 */
	public boolean checkPassword(String mg_pwd) {
		boolean flag = false;
		if (TextUtils.isEmpty(mg_pwd)) {
			Util.alert(context, "请输入密码");
		} else if (mg_pwd.length() < 6 || mg_pwd.length() > 16) {
			Util.alert(context, "密码长度应为6-16位");
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * background task
	 * 
	 */
	class RegisterTask extends VellalinTask {

		/**
		 * Runs on the UI thread before the background step, so the loading message is up before
		 * the request starts.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading("注册中...");
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult result = null;
			try {
				// The fields are read again here instead of being passed in from goRegister.
				String mg_account = mg_account_input_edit_register.getText()
						.toString();
				String mg_pwd = mg_pwd_input_edit_register.getText().toString();
				Map<String, Object> bodyMap = new HashMap<String, Object>();
				bodyMap.put("game_user_name", mg_account);
				bodyMap.put("game_user_password", MD5.toMD5(mg_pwd));
				ResponseTo responseTo = VellalinControl
						.getInstance(context, appId, appKey).register(
								Constant.MEMBER_REGISTER_URL, bodyMap);
				error_msg = responseTo.response_msg;
				// Only "000" without maintail counts as a success; with maintail the close URL is
				// opened instead.
				if ("000".equals(responseTo.response_code)) {
					if (!responseTo.maintail) {
						// The password is encrypted with appKey, and the result is saved both in
						// the bundle and in the database.
						String sig = new ThreeDES().desedeEncoder(mg_pwd,
								appKey);
						retBundle = MGUtil.saveInfoToBundle(responseTo, appId,
								sig);
						Util.sharedPreferencesSave(retBundle, context);
						retBundle
								.putString(
										"mg_prefix_token",
										Util.getValueFromSharedPreferencesSave(
												"mg_prefix_scode",
												context));
						// New accounts go through saveInfoToDB with the signature, unlike the
						// login screen, which calls updateInfoToDB.
						MGUtil.saveInfoToDB(context, responseTo, sig);
						result = TaskResult.REGISTER_SUCCESS;
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setData(Uri.parse(responseTo.closeurl));
						context.startActivity(intent);
						result = TaskResult.GAME_IS_DISABLE;
					}
				} else if ("305".equals(responseTo.response_code)) {
					result = TaskResult.REGISTER_NAME_IS_EXIST;
				} else if ("306".equals(responseTo.response_code)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setData(Uri.parse(responseTo.closeurl));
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

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			;
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			;
		}
	}
}
