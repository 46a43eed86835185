/*
 * Drives the login screen's saved-accounts drop-down and its logo through the UI, with the server
 * run by the harness. Two accounts logged in one after the other must be listed newest first.
 * Picking a row fills both fields and saves the name, and deleting a row shrinks the database and
 * the list and clears the fields and the saved name. A long press on the logo must toast the ad
 * and version details.
 */
package org.cocos2dx.yijianmietian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vellalin.activity.MGLoginActivity;
import com.vellalin.activity.MGLoginingActivity;
import com.vellalin.db.DatabaseUtil;
import com.vellalin.utils.ResourceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountsTest extends GameHarness {

	private String rowName(ListView list, int position) {
		// Builds a new row view for that position, so it shows what the adapter binds now.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) view(row, "mg_user_item_name")).getText().toString();
	}

	private View view(View row, String name) {
		return row.findViewById(ResourceUtil.getId(app, name));
	}

	@Test
	public void theDropDownListsSavedAccountsToPickAndDelete() throws Exception {
		account("first1", "secret1");
		account("second2", "secret2");
		startGame();
		logIn("first1", "secret1");
		// A short pause so the two logins get different last-login times and the order is decided.
		Thread.sleep(5);
		logIn("second2", "secret2");
		request("{\"func_name\":\"login\"}");
		// With a saved login the request opens the auto-login screen; change user leads on to the
		// login screen.
		view(next(MGLoginingActivity.class), "mg_changeuser").performClick();
		MGLoginActivity login = next(MGLoginActivity.class);

		view(login, "mg_account_pop_fold_unfold").performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) view(popup.getContentView(), "mg_listview");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("second2", rowName(list, 0));
		assertEquals("first1", rowName(list, 1));

		// Position 1 is first1, the older login.
		list.performItemClick(null, 1, list.getAdapter().getItemId(1));
		assertEquals("first1", text(login, "mg_account_input_edit"));
		assertEquals("secret1", text(login, "mg_pwd_input_edit"));
		assertEquals("first1", saved("mg_prefix_username"));

		view(list.getAdapter().getView(1, null, list), "mg_user_item_delete").performClick();
		// Lets the delete's broadcast reach the login screen before the checks.
		idle();
		assertEquals(1, DatabaseUtil.getInstance(app).getAllUserCursor().getCount());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("", text(login, "mg_account_input_edit"));
		assertEquals("", text(login, "mg_pwd_input_edit"));
		assertEquals("", saved("mg_prefix_username"));
	}

	@Test
	public void aLongPressOnTheLogoShowsTheAdCheck() {
		startGame();
		request("{\"func_name\":\"login\"}");
		view(next(MGLoginActivity.class), "mg_logo").performLongClick();
		assertEquals("广告商名称：广告商2001\r\n游戏名称： 游戏YOUR_APP_ID\r\n渠道名称： 渠道1001"
				+ "\r\n广告类型： 类型2001\r\n当前版本： 1.0", ShadowToast.getTextOfLatestToast());
	}
}
