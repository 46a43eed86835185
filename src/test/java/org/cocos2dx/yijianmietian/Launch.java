package org.cocos2dx.yijianmietian;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.vellalin.activity.MGInitActivity;

import org.common.Dispatcher;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The program's start, in its host: Robolectric stands in for the device and the server stand-in
 * for the SDK's server. Not a test; README names the command that runs it.
 */
public class Launch extends GameHarness {

	@Test
	public void launch() {
		Dispatcher.setReceiver(json -> System.out.println("Dispatcher: " + json));
		Robolectric.setupActivity(YiJianMieTian.class);
		System.out.println("YiJianMieTian started");
		idle();
		Intent intent = shadowOf(app).getNextStartedActivity();
		System.out.println("opened " + intent.getComponent().getClassName());
		MGInitActivity init = Robolectric.buildActivity(MGInitActivity.class, intent).setup().get();
		waitFor(init::isFinishing);
		System.out.println("MGInitActivity finished");
		Intent opened = shadowOf(app).getNextStartedActivity();
		System.out.println(opened == null ? "nothing else opened" : "opened " + opened);
	}
}
