package org.cocos2dx.yijianmietian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;

import com.vellalin.activity.MGLoginActivity;
import com.vellalin.activity.MGRegisterActivity;
import com.vellalin.db.DatabaseUtil;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends GameHarness {

	private MGRegisterActivity registerScreen() {
		startGame();
		request("{\"func_name\":\"login\"}");
		view(next(MGLoginActivity.class), "mg_btn_register").performClick();
		return next(MGRegisterActivity.class);
	}

	@Test
	public void aRandomAccountRegistersAndLogsIn() throws Exception {
		MGRegisterActivity register = registerScreen();
		view(register, "mg_btn_register_random_account").performClick();
		String name = text(register, "mg_account_input_edit_register");
		assertTrue(name, name.matches("[a-zA-Z][1-9a-zA-Z]{5,8}"));
		assertTrue(text(register, "mg_pwd_input_edit_register").matches("[1-9a-zA-Z]{6}"));

		((CheckBox) view(register, "mg_user_show_passord")).setChecked(true);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
				((EditText) view(register, "mg_pwd_input_edit_register")).getInputType());

		view(register, "mg_btn_register_comm").performClick();
		waitFor(() -> !messages.isEmpty());
		assertEquals(0, lastMessage().getInt("resultCode"));
		assertEquals("1", lastMessage().getString("mid"));
		assertEquals(saved("mg_prefix_scode"), lastMessage().getString("token"));
		assertEquals(name, saved("mg_prefix_username"));
		assertEquals(1, DatabaseUtil.getInstance(app).getAllUserCursor().getCount());
		assertEquals(110, shadowOf(register).getResultCode());
		assertTrue(register.isFinishing());
	}

	@Test
	public void inputChecksAlertAndSendNothing() {
		MGRegisterActivity register = registerScreen();
		String[][] cases = {
				{ "", "secret1", "请输入蘑菇帐号" },
				{ "hero1", "secret1", "用户名长度为6-10位" },
				{ "1hero01", "secret1", "用户名只能以英文开头，可包含英文、数字或“_”（下划线）" },
				{ "hero01", "", "请输入密码" },
				{ "hero01", "12345", "密码长度应为6-16位" } };
		for (String[] input : cases) {
			type(register, "mg_account_input_edit_register", input[0]);
			type(register, "mg_pwd_input_edit_register", input[1]);
			view(register, "mg_btn_register_comm").performClick();
			assertEquals(input[2], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(List.of("/vellalin/version/check.action"), server.requests);
	}

	@Test
	public void aTakenNameIsAlertedAndTheScreenStays() throws Exception {
		account("hero01", "secret1");
		MGRegisterActivity register = registerScreen();
		type(register, "mg_account_input_edit_register", "hero01");
		type(register, "mg_pwd_input_edit_register", "secret2");
		view(register, "mg_btn_register_comm").performClick();
		waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(messages.isEmpty());
		assertFalse(register.isFinishing());
	}
}
