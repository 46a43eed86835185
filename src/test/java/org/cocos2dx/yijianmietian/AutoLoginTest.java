/*
 * Checks the auto-login screen that a login request opens once an account is saved. It must log in
 * by itself two seconds later and report the mid with the saved scode as token, or, when change
 * user is clicked, hand over to the login screen and report nothing.
 */
package org.cocos2dx.yijianmietian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.vellalin.activity.MGLoginActivity;
import com.vellalin.activity.MGLoginingActivity;

import java.time.Duration;

import org.junit.Test;

public class AutoLoginTest extends GameHarness {

	private MGLoginingActivity autoLoginScreen() throws Exception {
		account("hero01", "secret1");
		startGame();
		logIn("hero01", "secret1");
		// Drops the first login's result so only the auto login's can be seen.
		messages.clear();
		request("{\"func_name\":\"login\"}");
		return next(MGLoginingActivity.class);
	}

	@Test
	public void theSavedAccountLogsInAfterTwoSeconds() throws Exception {
		MGLoginingActivity auto = autoLoginScreen();
		assertEquals("hero01", ((TextView) view(auto, "mg_logining_tv")).getText().toString());
		// At 1.9 s nothing has been sent; the next 0.1 s reaches the 2 s mark.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertTrue(messages.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitFor(() -> !messages.isEmpty());
		assertEquals(0, lastMessage().getInt("resultCode"));
		assertEquals("1", lastMessage().getString("mid"));
		assertEquals(saved("mg_prefix_scode"), lastMessage().getString("token"));
		assertTrue(auto.isFinishing());
	}

	@Test
	public void changeUserOpensTheLoginScreenInstead() throws Exception {
		MGLoginingActivity auto = autoLoginScreen();
		view(auto, "mg_changeuser").performClick();
		MGLoginActivity login = next(MGLoginActivity.class);
		assertEquals("hero01", text(login, "mg_account_input_edit"));
		assertTrue(auto.isFinishing());
		// Well past the 2 s mark, so a login still pending on the closed screen would have been
		// reported.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(messages.isEmpty());
	}
}
