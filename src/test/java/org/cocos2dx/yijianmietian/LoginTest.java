package org.cocos2dx.yijianmietian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import com.vellalin.activity.MGLoginActivity;
import com.vellalin.activity.MGLoginingActivity;
import com.vellalin.activity.MGRegisterActivity;
import com.vellalin.to.UserTO;
import com.vellalin.utils.ThreeDES;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends GameHarness {

	@Test
	public void loggingInOnTheLoginScreenReachesTheGameAndSavesTheAccount() throws Exception {
		account("hero01", "secret1");
		startGame();
		MGLoginActivity login = logIn("hero01", "secret1");

		JSONObject result = lastMessage();
		assertEquals("login", result.getString("funcType"));
		assertEquals(0, result.getInt("resultCode"));
		assertEquals("1", result.getString("mid"));
		assertEquals(saved("mg_prefix_scode"), result.getString("token"));
		assertFalse(result.getString("token").isEmpty());
		assertTrue(login.isFinishing());

		assertEquals("hero01", saved("mg_prefix_username"));
		assertEquals("secret1", new ThreeDES().desedeDecoder(saved("mg_prefix_sig"), "YOUR_APP_KEY"));
		UserTO user = onlyUser();
		assertEquals("hero01", user.userName);
		assertEquals(saved("mg_prefix_sig"), user.password);

		// With the login saved, the next login request opens the auto-login screen.
		request("{\"func_name\":\"login\"}");
		next(MGLoginingActivity.class);
	}

	@Test
	public void inputChecksAlertAndSendNothing() {
		startGame();
		request("{\"func_name\":\"login\"}");
		MGLoginActivity login = next(MGLoginActivity.class);
		String[][] cases = {
				{ "", "secret1", "请输入蘑菇帐号" },
				{ "abcdefghijk", "secret1", "用户名长度为1-10位" },
				{ "hero01", "", "请输入密码" },
				{ "hero01", "12345678901234567", "密码长度为1-16位" } };
		for (String[] input : cases) {
			type(login, "mg_account_input_edit", input[0]);
			type(login, "mg_pwd_input_edit", input[1]);
			view(login, "mg_btn_login").performClick();
			assertEquals(input[2], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(List.of("/vellalin/version/check.action"), server.requests);
		assertTrue(messages.isEmpty());
	}

	@Test
	public void aWrongPasswordIsALoginFailureAndTheScreenStays() throws Exception {
		account("hero01", "secret1");
		startGame();
		MGLoginActivity login = logIn("hero01", "wrong1");
		assertEquals(1, lastMessage().getInt("resultCode"));
		assertFalse(lastMessage().has("mid"));
		assertFalse(login.isFinishing());
		assertEquals("", saved("mg_prefix_username"));
	}

	@Test
	public void theBackKeyIsNoLogin() throws Exception {
		startGame();
		request("{\"func_name\":\"login\"}");
		next(MGLoginActivity.class).onBackPressed();
		assertEquals(1, messages.size());
		assertEquals("login", lastMessage().getString("funcType"));
		assertEquals(1, lastMessage().getInt("resultCode"));
	}

	@Test
	public void untickingRememberPasswordForgetsIt() throws Exception {
		account("hero01", "secret1");
		startGame();
		logIn("hero01", "secret1");
		request("{\"func_name\":\"login\"}");
		MGLoginingActivity auto = next(MGLoginingActivity.class);
		view(auto, "mg_changeuser").performClick();
		MGLoginActivity login = next(MGLoginActivity.class);
		assertEquals("secret1", text(login, "mg_pwd_input_edit"));

		((CheckBox) view(login, "mg_user_login_checkbox")).setChecked(false);
		assertEquals("", saved("mg_prefix_sig"));
		assertEquals("", onlyUser().password);

		// Logging in with the box unticked saves no password again.
		int sent = messages.size();
		view(login, "mg_btn_login").performClick();
		waitFor(() -> messages.size() > sent);
		assertEquals(0, lastMessage().getInt("resultCode"));
		assertEquals("", saved("mg_prefix_sig"));
		assertEquals("", onlyUser().password);
	}

	@Test
	public void theRegisterButtonOpensTheRegisterScreen() {
		startGame();
		request("{\"func_name\":\"login\"}");
		view(next(MGLoginActivity.class), "mg_btn_register").performClick();
		assertEquals(MGRegisterActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
