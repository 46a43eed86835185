/*
 * Runs the login screen. The account field is filled from shared preferences, and the saved
 * password signature is decoded with ThreeDES under appKey to fill the password field. A popup
 * list backed by a database cursor lets the user pick a stored account. The login button validates
 * the input and starts LoginTask, which sends the MD5 of the password through
 * VellalinControl.login and, on success, saves the result to preferences and the database.
 * tListener then reports the outcome through the static listener and may finish the screen. A
 * receiver registered in onCreate and unregistered in onDestroy clears the fields when the shown
 * account is deleted.
 */
package com.vellalin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.vellalin.data.VellalinControl;
import com.vellalin.db.DatabaseUtil;
import com.vellalin.error.DialogError;
import com.vellalin.listener.DialogListener;
import com.vellalin.mg.Constant;
import com.vellalin.mgutil.MGUtil;
import com.vellalin.task.VellalinTask;
import com.vellalin.task.TaskAdapter;
import com.vellalin.task.TaskListener;
import com.vellalin.task.TaskParams;
import com.vellalin.task.TaskResult;
import com.vellalin.to.ResponseTo;
import com.vellalin.to.UserTO;
import com.vellalin.utils.MD5;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.ThreeDES;
import com.vellalin.utils.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面
 */
public class MGLoginActivity extends BaseActivity {

	/**
	 * Static and dereferenced without a null check, so a caller assigns it before launching this
	 * screen. Every outcome, including a back press, is reported through it, and the register
	 * button passes the same instance to MGRegisterActivity.
	 */
	public static DialogListener listener; // 请求监听
	private EditText mg_account_input_edit, mg_pwd_input_edit;
	private ListView listView;
	private Context context; // Context，供内部使用
	private VellalinTask mTask; // asynctask任务
	private CheckBox mg_user_login_checkbox;
	private String error_msg;
	private PopupWindow pWindow;
	private boolean flag = false; // 下拉列表是否打开（false，关闭，true打开）
	private ImageButton mg_account_pop_fold_unfold;
	/**
	 * Set only after a successful login; onBackPressed reuses it, or creates it if still null, to
	 * add state "308".
	 */
	private Bundle bundle;// 返回结果的bundle
	private String appId;
	private String appKey;
	/**
	 * Defaults to true when the "orientation_landscape" extra is absent, and is forwarded to the
	 * register screen.
	 */
	private boolean mIsLandscape; // 登录界面是否为横屏
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get the passed-in parameters from intent.
				Intent intent = getIntent();
				if (intent != null) {
					mIsLandscape = intent.getBooleanExtra("orientation_landscape", true);
				}
				// set orientation to landscape or portrait
				setRequestedOrientation(mIsLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
		setContentView(ResourceUtil.getLayoutId(this, "mg_login"));
		// Base context used for preferences, the database, alerts and the popup, rather than the
		// activity itself.
		context = getBaseContext();
		appId = getIntent().getStringExtra("app_id");
		// appKey is also the ThreeDES key for the stored password signature, both when decoding it
		// here and when encoding it in LoginTask.
		appKey = getIntent().getStringExtra("app_key");
		// 监听帐号删除广播
		registerReceiver(bReceiver, new IntentFilter("com.vellalin.delaccount"));
		// 包含输入框以及密码框
		mg_account_input_edit = findViewById(ResourceUtil.getId(
				this, "mg_account_input_edit"));
		mg_pwd_input_edit = findViewById(ResourceUtil.getId(this,
				"mg_pwd_input_edit"));
		mg_user_login_checkbox = findViewById(ResourceUtil.getId(this, "mg_user_login_checkbox"));
		mg_account_pop_fold_unfold = findViewById(ResourceUtil.getId(this, "mg_account_pop_fold_unfold"));
		// 登录按钮
		findViewById(ResourceUtil.getId(this, "mg_btn_login"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Login starts only when Util.checkNet reports a connection; otherwise the
						// click does nothing here.
						if (Util.checkNet(context)) {
							goLogin();
						}
					}
				});
		// 注册按钮
		findViewById(ResourceUtil.getId(this, "mg_btn_register"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 进入注册界面
						MGRegisterActivity.listener = listener;
						Intent intent = new Intent(MGLoginActivity.this,
								MGRegisterActivity.class);
						intent.putExtra("orientation_landscape", mIsLandscape);
						intent.putExtra("app_id", appId);
						intent.putExtra("app_key", appKey);
						// onActivityResult closes this screen when a child returns result code
						// 110; it checks resultCode, not this request code.
						startActivityForResult(intent, 110);
					}
				});
		// 下拉列表伸缩按钮
		mg_account_pop_fold_unfold.setBackgroundResource(ResourceUtil
				.getDrawableId(MGLoginActivity.this, "mg_image_btn_fold"));
		mg_account_pop_fold_unfold
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Closes the popup when it is showing or when flag still says open, and
						// swaps in the unfold icon. Only when both say closed does it open the
						// list and show the fold icon.
						if (pWindow.isShowing()) {// pwindow已打开
							showPopupWindow(false);
							flag = false;
							mg_account_pop_fold_unfold.setBackgroundResource(ResourceUtil
									.getDrawableId(MGLoginActivity.this,
											"mg_image_btn_unfold"));
						} else if (flag) {// showing状态不同步时
							showPopupWindow(false);
							flag = false;
							mg_account_pop_fold_unfold.setBackgroundResource(ResourceUtil
									.getDrawableId(MGLoginActivity.this,
											"mg_image_btn_unfold"));
						} else if (!pWindow.isShowing()) {
							showPopupWindow(true);
							flag = true;
							mg_account_pop_fold_unfold.setBackgroundResource(ResourceUtil
									.getDrawableId(MGLoginActivity.this,
											"mg_image_btn_fold"));
						}
					}
				});
		// 置入最近一次登录用户名、密码
		mg_account_input_edit.setText(Util.getValueFromSharedPreferencesSave(
				"mg_prefix_username", context));
		String sig = Util.getValueFromSharedPreferencesSave(
				"mg_prefix_sig", context);
		// Any decoding exception is swallowed, leaving the password field as the layout set it.
		try {
			mg_pwd_input_edit
					.setText(new ThreeDES().desedeDecoder(sig, appKey));
		} catch (Exception e1) {
		}
		// 下拉列表
		View view = LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutId(this, "mg_window"), null, false);
		listView = view.findViewById(ResourceUtil.getId(this,
				"mg_listview"));
		// The cursor over all saved users backs the dropdown; startManagingCursor ties its
		// lifecycle to the activity.
		Cursor cursor = DatabaseUtil.getInstance(context).getAllUserCursor();
		final UserAdapter uAdapter = new UserAdapter(context, cursor);
		listView.setAdapter(uAdapter);
		startManagingCursor(cursor);
		pWindow = new PopupWindow(context);
		pWindow.setContentView(view);
		pWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set together with outside-touchable and focusable so touches
		// outside the popup dismiss it, which fires the dismiss listener below.
		pWindow.setBackgroundDrawable(new BitmapDrawable());
		pWindow.setOutsideTouchable(true);
		pWindow.setFocusable(true);
		pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Every dismissal, including outside touches, resets flag and the icon so they
				// match the window.
				flag = false;
				mg_account_pop_fold_unfold.setBackgroundResource(ResourceUtil
						.getDrawableId(MGLoginActivity.this,
								"mg_image_btn_unfold"));
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter returns its cursor positioned at the clicked row, which parseUserTO
				// reads into a UserTO.
				Cursor cursor = (Cursor) uAdapter.getItem(position);
				if (cursor != null) {
					UserTO u = DatabaseUtil.getInstance(
							MGLoginActivity.this.context).parseUserTO(cursor);
					// The picked account becomes the current one in preferences (mid, name,
					// signature, nickname), so the checkbox handler and the next launch act on it.
					Util.setValueFromSharedPreferences("mg_prefix_mid",
							String.valueOf(u.mid), context);
					Util.setValueFromSharedPreferences("mg_prefix_username",
							u.userName, context);
					Util.setValueFromSharedPreferences("mg_prefix_sig",
							u.password, context);
					Util.setValueFromSharedPreferences("mg_prefix_nickname",
							u.nickName, context);
					mg_account_input_edit.setText(u.userName);
					try {
						mg_pwd_input_edit.setText(new ThreeDES()
								.desedeDecoder(u.password, appKey));
					} catch (Exception e) {
					}
				}
				// The popup closes even when no cursor came back.
				showPopupWindow(false);
			}
		});
		// 清楚选中的用户密码
		mg_user_login_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unchecking clears the stored password of the current mid in both database and
				// preferences. For example, mid "42" leads to updateUserPassword(42, "") and an
				// empty mg_prefix_sig. Checking does nothing here; the checkbox is read again at
				// the next successful login.
				if (!isChecked) {
					String mid = Util.getValueFromSharedPreferencesSave("mg_prefix_mid", context);
					if (mid != null && !"".equals(mid)) {
						DatabaseUtil.getInstance(MGLoginActivity.this.context).updateUserPassword(Long.parseLong(mid), "");
						Util.setValueFromSharedPreferences("mg_prefix_sig", "", context);
					}
				}
			}
		});

		// LOGO 隐藏菜单
		findViewById(ResourceUtil.getId(this, "mg_logo")).setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Queries the ad endpoint and alerts either the ad, game, channel and type names
				// plus the APK version (code "000") or the server's message; any exception is
				// swallowed.
				try {
					VellalinControl control = VellalinControl.getInstance(context, appId,appKey);
					ResponseTo responseTo = control.adCheck(Constant.MEMVER_AD_URL,new HashMap<String, Object>());
					StringBuffer str = new StringBuffer();
					if("000".equals(responseTo.response_code)) {
						str.append("广告商名称：");
						str.append(responseTo.adTo.ad_name);
						str.append("\r\n游戏名称： ");
						str.append(responseTo.adTo.game_name);
						str.append("\r\n渠道名称： ");
						str.append(responseTo.adTo.channel_name);
						str.append("\r\n广告类型： ");
						str.append(responseTo.adTo.ad_type_name);
						str.append("\r\n当前版本： ");
						str.append(Util.getAPkVersion(context));
						
					} else {
						str.append(responseTo.response_msg);
					}
					Util.alert(context, str.toString());
				} catch (Exception e) {
				}
				
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		

	}

	/**
	 * 进入登录线程
	 */
	protected void goLogin() {
		String mg_account = mg_account_input_edit.getText().toString();
		String mg_pwd = mg_pwd_input_edit.getText().toString();
		if (checkUserId(mg_account) && checkPassword(mg_pwd)) {
			// A new task starts only when none is running, so taps during a login in flight are
			// ignored.
			if (mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING) {
				mTask = new LoginTask();
				mTask.setListener(tListener);
				mTask.execute();
			}
		}
	}

	/**
	 * 验证用户名
	 * 
	 * @param mg_account
	 * @return boolean
	 */
	public boolean checkUserId(String mg_account) {
		// Empty input gets its own alert; otherwise lengths outside 1 to 10 fail. For example, an
		// 11-character name shows the length alert and returns false.
		boolean ret = false;
		if (TextUtils.isEmpty(mg_account)) {
			Util.alert(context, "请输入蘑菇帐号");
		} else if (mg_account.length() < 1 || mg_account.length() > 10) {
			Util.alert(context, "用户名长度为1-10位");
		} else {
			ret = true;
		}
		return ret;
	}

	/**
	 * 验证密码
	 * 
	 * @param mg_pwd
	 * @return
	 */
	public boolean checkPassword(String mg_pwd) {
		// Same scheme with 1 to 16 characters; a 17-character password fails with the length
		// alert.
		boolean ret = false;
		if (TextUtils.isEmpty(mg_pwd)) {
			Util.alert(context, "请输入密码");
		} else if (mg_pwd.length() < 1 || mg_pwd.length() > 16) {
			Util.alert(context, "密码长度为1-16位");
		} else {
			ret = true;
		}
		return ret;
	}

	/**
	 * 监听返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 110) {
			finish();
		}
	}

	/**
	 * Runs the login request in the background; the result is handled on completion by tListener,
	 * set in goLogin.
	 */
	class LoginTask extends VellalinTask {

		/**
		 * 执行前动作
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading indicator shown here is hidden in tListener.onPostExecute for every
			// result.
			showLoading("登录中...");
		}

		/**
		 * 后台执行登录
		 */
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// 获取输入的用户名密码并加密
				String mg_pwd = mg_pwd_input_edit.getText().toString();
				Map<String, Object> bodyMap = new HashMap<String, Object>();
				bodyMap.put("game_user_name", mg_account_input_edit.getText().toString());
				// Only the MD5 of the password goes to the server; the plain text is kept for the
				// local ThreeDES signature.
				bodyMap.put("game_user_password", MD5.toMD5(mg_pwd));
				VellalinControl control = VellalinControl.getInstance(MGLoginActivity.this.context, appId, appKey);
				ResponseTo responseTo = control.login(Constant.MEMBER_LOGIN_URL, bodyMap);
				// Stored for every response code so tListener can pass the server message to the
				// listener.
				error_msg = responseTo.response_msg;
				// "000" without maintail is success. "000" with maintail, or "306", opens closeurl
				// and returns GAME_IS_DISABLE. "303" and "302" map to their own results, and any
				// other code or exception gives FAILED.
				if ("000".equals(responseTo.response_code)) {
					if (!responseTo.maintail) {
						// With the checkbox off the signature is "", so no recoverable password is
						// saved for this login.
						String sig = mg_user_login_checkbox.isChecked() ? new ThreeDES().desedeEncoder(mg_pwd, appKey) : "";
						bundle = MGUtil.saveInfoToBundle(responseTo, appId,sig);
						// 保存登录信息
						Util.sharedPreferencesSave(bundle, MGLoginActivity.this.context);
						// The token is read back from preferences, so this line must come after
						// sharedPreferencesSave.
						bundle.putString("mg_prefix_token",Util.getValueFromSharedPreferencesSave("mg_prefix_scode", MGLoginActivity.this.context));
						MGUtil.updateOrInsertDB(context, responseTo, sig);
						return TaskResult.LOGIN_SUCCESS;
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(responseTo.closeurl));
						// Needed because the view is started from the base context, not an
						// activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						return TaskResult.GAME_IS_DISABLE;
					}
				} else if ("303".equals(responseTo.response_code)) {
					return TaskResult.LOGIN_ERRORLOGINNAME;
				} else if ("302".equals(responseTo.response_code)) {
					return TaskResult.LOGIN_DISABLE;
				} else if ("306".equals(responseTo.response_code)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(responseTo.closeurl));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					return TaskResult.GAME_IS_DISABLE;
				} else {
					return TaskResult.FAILED;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}

		}

	}

	private TaskListener tListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "LoginTask";
		}

		@Override
		public void onPostExecute(VellalinTask task, TaskResult result) {
			hideLoading();
			// Success delivers the bundle, then onCannel, then closes the screen. The three
			// specific failures only report error_msg and keep the screen open for another try,
			// while FAILED also cancels and closes.
			if (result == TaskResult.LOGIN_SUCCESS) {
				listener.onComplete(bundle);
				listener.onCannel();
				finish();
			} else if (result == TaskResult.LOGIN_ERRORLOGINNAME) {
				listener.onError(new DialogError(error_msg));
			} else if (result == TaskResult.LOGIN_DISABLE) {
				listener.onError(new DialogError(error_msg));
			} else if (result == TaskResult.GAME_IS_DISABLE) {
				listener.onError(new DialogError(error_msg));
			} else {
				listener.onError(new DialogError(error_msg));
				listener.onCannel();
				finish();
			}
		}
	};

	@Override
	public void onBackPressed() {// 触发物理返回键
		// bundle is null when no login has succeeded; state "308" lets the caller tell a back
		// press from a login.
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putString("state", "308");
		listener.onComplete(bundle);
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}

	/**
	 * 设置宽高，显示以及隐藏
	 * 
	 * @param isShow
	 */
	public void showPopupWindow(boolean isShow) {
		if (isShow) {
			// Sizes the popup to the account field each time it opens, since that width is known
			// only after layout.
			pWindow.setWidth(mg_account_input_edit.getWidth());
			pWindow.showAsDropDown(mg_account_input_edit);
			pWindow.update();
		} else {
			pWindow.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DatabaseUtil.destory();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(bReceiver);
	}

	private BroadcastReceiver bReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only when the deleted name equals the one currently in the account field; then
			// it clears both fields and the saved preferences.
			if(intent.getAction().equals("com.vellalin.delaccount")) {
				String userName = intent.getStringExtra("USERNAME");
				if(mg_account_input_edit.getText().toString().equals(userName)) {
					mg_account_input_edit.setText("");
					mg_pwd_input_edit.setText("");
					Util.clearFormSharedPreferences(context);
				}
			}
		}
		
	};

}
