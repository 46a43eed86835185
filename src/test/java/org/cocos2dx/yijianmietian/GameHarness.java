package org.cocos2dx.yijianmietian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.vellalin.activity.MGInitActivity;
import com.vellalin.activity.MGLoginActivity;
import com.vellalin.data.VellalinControl;
import com.vellalin.db.DatabaseUtil;
import com.vellalin.to.UserTO;
import com.vellalin.utils.MD5;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.Util;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.common.Dispatcher;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.welvavan.PlatformFactory;

import server.SdkServer;

/**
 * Runs the game as the program joins it: the server stand-in, the game's activity and the SDK's
 * screens that it starts, with the script side's requests and Dispatcher's results.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {

	protected SdkServer server;
	protected Application app;
	protected final List<JSONObject> messages = new ArrayList<>();

	@Before
	public void setUpGame() throws Exception {
		// The SDK's singletons outlive a test; each test has a new application.
		Field control = VellalinControl.class.getDeclaredField("vellalinControl");
		control.setAccessible(true);
		control.set(null, null);
		DatabaseUtil.destory();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
		Dispatcher.setReceiver(json -> {
			try {
				messages.add(new JSONObject(json));
			} catch (JSONException e) {
				throw new AssertionError(json, e);
			}
		});
		server = SdkServer.start("1.0");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the game and lets the SDK's init screen finish. */
	protected void startGame() {
		Robolectric.setupActivity(YiJianMieTian.class);
		idle();
		MGInitActivity init = next(MGInitActivity.class);
		waitFor(init::isFinishing);
	}

	protected void request(String json) {
		PlatformFactory.getPlatform().doFunction(json);
		idle();
	}

	/** Launches the activity that was started last, which must be of that class. */
	protected <T extends Activity> T next(Class<T> cls) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while the SDK's tasks run. */
	protected void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("condition never held");
	}

	protected View view(Activity activity, String name) {
		return activity.findViewById(ResourceUtil.getId(activity, name));
	}

	protected void type(Activity activity, String name, String text) {
		((EditText) view(activity, name)).setText(text);
	}

	protected String text(Activity activity, String name) {
		return ((EditText) view(activity, name)).getText().toString();
	}

	/** Opens the login screen from a login request, with no saved login, and logs in there. */
	protected MGLoginActivity logIn(String name, String password) {
		Util.clearFormSharedPreferences(app);
		request("{\"func_name\":\"login\"}");
		MGLoginActivity login = next(MGLoginActivity.class);
		type(login, "mg_account_input_edit", name);
		type(login, "mg_pwd_input_edit", password);
		int sent = messages.size();
		view(login, "mg_btn_login").performClick();
		waitFor(() -> messages.size() > sent);
		return login;
	}

	/** Creates an account on the server stand-in, as another device would. */
	protected void account(String name, String password) throws Exception {
		http("https://localhost:8080/vellalin2/gameUser/register.json", "{\"game_user_name\":\"" + name
				+ "\",\"game_user_password\":\"" + MD5.toMD5(password) + "\"}");
	}

	/** GETs the url, or POSTs the body when there is one; gives the reply's text. */
	protected String http(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (body != null) {
			conn.setDoOutput(true);
			conn.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	protected JSONObject lastMessage() {
		return messages.get(messages.size() - 1);
	}

	/** The one account saved in the SDK's database. */
	protected UserTO onlyUser() {
		Cursor cursor = DatabaseUtil.getInstance(app).getAllUserCursor();
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		return DatabaseUtil.getInstance(app).parseUserTO(cursor);
	}

	protected String saved(String key) {
		return Util.getValueFromSharedPreferencesSave(key, app);
	}
}
