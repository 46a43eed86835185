package org.cocos2dx.yijianmietian;

import android.app.Activity;
import android.os.Bundle;

import org.welvavan.PlatformFactory;

/**
 * The game's main activity. The game engine that it hosts is not part of this project.
 */
public class YiJianMieTian extends Activity {

	private static YiJianMieTian mainActivity;

	public static YiJianMieTian getMainActivity() {
		return mainActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;
		PlatformFactory.getPlatform().initSDK();
	}
}
