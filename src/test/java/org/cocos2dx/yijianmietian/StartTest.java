package org.cocos2dx.yijianmietian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.vellalin.activity.MGInitActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.SdkServer;

public class StartTest extends GameHarness {

	private final List<Integer> results = new ArrayList<>();

	/** Starts the game and runs the init screen, recording what it reports. */
	private Intent init() {
		Robolectric.setupActivity(YiJianMieTian.class);
		idle();
		MGInitActivity.callbackListener = (code, message) -> results.add(code);
		MGInitActivity init = next(MGInitActivity.class);
		waitFor(init::isFinishing);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void startChecksTheVersionAndOpensNothingWhenItIsTheNewest() {
		assertNull(init());
		assertEquals(List.of(0), results);
		assertEquals(List.of("/vellalin/version/check.action"), server.requests);
	}

	@Test
	public void aNewerVersionOpensItsDownload() throws Exception {
		server.stop();
		server = SdkServer.start("2.0");
		Intent download = init();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("https://app.gamesdk.example:8080/download/game-2.0.apk", download.getDataString());
		assertEquals(List.of(0), results);
	}

	@Test
	public void theInitScreenFinishesWithTheServerDown() {
		server.stop();
		assertNull(init());
		assertEquals(List.of(1), results);
		assertTrue(server.requests.isEmpty());
	}
}
