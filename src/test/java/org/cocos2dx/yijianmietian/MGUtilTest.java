package org.cocos2dx.yijianmietian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Environment;

import com.vellalin.mgutil.MGUtil;
import com.vellalin.to.ResponseTo;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class MGUtilTest extends GameHarness {

	@Test
	public void aLoginIsSavedToTheBundleAndTheDatabase() throws Exception {
		ResponseTo response = new ResponseTo("{\"response_code\":\"000\",\"mid\":\"7\",\"username\":\"hero01\","
				+ "\"nickname\":\"Hero\",\"submitapps\":\"0\"}");
		Bundle bundle = MGUtil.saveInfoToBundle(response, "game", "sig1");
		assertEquals("7", bundle.getString("mg_prefix_mid"));
		assertEquals("hero01", bundle.getString("mg_prefix_username"));
		assertEquals("sig1", bundle.getString("mg_prefix_sig"));

		MGUtil.saveInfoToDB(app, response, "sig1");
		long first = onlyUser().lastLoginTime;
		MGUtil.updateOrInsertDB(app, response, "sig2");
		assertEquals("sig2", onlyUser().password);
		Thread.sleep(5);
		MGUtil.updateInfoToDB(app, response);
		assertTrue(onlyUser().lastLoginTime > first);
		ContentValues values = new ContentValues();
		values.put("mid", 7L);
		values.put("nickname", "Hero2");
		MGUtil.updateInfoToDB(app, values);
		assertEquals("Hero2", onlyUser().nickName);
		assertEquals("hero01", onlyUser().userName);
	}

	@Test
	public void cacheFoldersAreMadeAndDeleted() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(MGUtil.isCreateDir());
		String root = Environment.getExternalStorageDirectory().getPath() + MGUtil.ROOT_PATH;
		File apk = new File(root + "cache/game" + MGUtil.APK_SUFFIX);
		assertTrue(apk.createNewFile());

		assertTrue(MGUtil.delete(apk.getPath()));
		assertFalse(apk.exists());
		assertTrue(new File(root + "cache/game" + MGUtil.APK_SUFFIX).createNewFile());
		assertTrue(MGUtil.delete(root));
		assertFalse(new File(root).exists());
		assertFalse(MGUtil.delete(root));
	}
}
