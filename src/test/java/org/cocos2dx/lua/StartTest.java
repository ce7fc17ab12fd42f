package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startRegistersReceiverAnswersLuaAndAsksForStorage() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		AppActivity activity = Game.start();

		JNIMethod.initAppInfo(1);
		Game.settle(activity);
		assertTrue(Game.logs("NativeLua").contains("init4Lua null 1.0.15"));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication())
				.hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("访问存储装置保存游戏数据和用户", shadowOf(dialog).getMessage().toString());
	}
}
