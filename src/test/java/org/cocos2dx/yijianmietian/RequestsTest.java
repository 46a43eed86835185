package org.cocos2dx.yijianmietian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.vellalin.view.MGDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RequestsTest extends GameHarness {

	private WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Makes a pay request, follows the payment page's link and gives the result code. */
	private int pay() throws Exception {
		request("{\"func_name\":\"pay\",\"serverId\":\"s1\",\"roleName\":\"hero\"}");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MGDialog && dialog.isShowing());
		WebView web = webView(dialog.getWindow().getDecorView());
		String url = shadowOf(web).getLastLoadedUrl();
		for (String part : new String[] { "uid=1&", "sid=s1&", "usn=hero01&", "nickname=hero&",
				"channelcode=1001&", "adcode=2001&" }) {
			assertTrue(url, url.contains(part));
		}
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(http(url, null));
		assertTrue(link.find());
		int sent = messages.size();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
		assertFalse(dialog.isShowing());
		assertEquals(sent + 1, messages.size());
		assertEquals("pay", lastMessage().getString("funcType"));
		return lastMessage().getInt("resultCode");
	}

	@Test
	public void payShowsTheUsersPaymentPageAndReportsItsOutcome() throws Exception {
		account("hero01", "secret1");
		startGame();
		logIn("hero01", "secret1");
		assertEquals(1, pay());
		server.paid = true;
		assertEquals(0, pay());
	}

	@Test
	public void aPayRequestWithoutRoleNameIsDropped() {
		startGame();
		request("{\"func_name\":\"pay\",\"serverId\":\"s1\"}");
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(messages.isEmpty());
	}

	@Test
	public void enterReportsTheServerId() throws Exception {
		account("hero01", "secret1");
		startGame();
		logIn("hero01", "secret1");
		request("{\"func_name\":\"enter\",\"serverId\":\"s9\"}");
		waitFor(() -> "s9".equals(server.serverIds.get("1")));
	}

	@Test
	public void logoutEndsTheSessionAndClearsIt() throws Exception {
		account("hero01", "secret1");
		startGame();
		logIn("hero01", "secret1");
		request("{\"func_name\":\"logout\"}");
		assertEquals("{\"funcType\":\"logout\"}", lastMessage().toString());
		assertEquals("", saved("mg_prefix_username"));
		assertEquals("", saved("mg_prefix_scode"));
	}

	@Test
	public void unknownOrMissingFuncNameIsIgnored() {
		startGame();
		request("{\"func_name\":\"dance\"}");
		request("{\"serverId\":\"s1\"}");
		assertTrue(messages.isEmpty());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(List.of("/vellalin/version/check.action"), server.requests);
	}
}
