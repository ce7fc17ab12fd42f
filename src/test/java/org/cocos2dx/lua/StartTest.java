/*
 * Follows one AppActivity through setup, a Lua initAppInfo call, pause and destroy. Along the way
 * it checks the orientation, the keep-screen-on flag, the connectivity receiver's registration and
 * removal, and the storage dialog shown at start.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startRegistersReceiverAnswersLuaAndAsksForStorage() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		// MyApplication has logged its start under the AppsFlyer tag before any activity is built.
		assertTrue(Game.logs("AppsFlyer").contains("start YOUR_APPSFLYER_DEV_KEY for com.hawk.tuisangsanguo"));
		ActivityController<AppActivity> started = Robolectric.buildActivity(AppActivity.class).setup();
		AppActivity activity = started.get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		JNIMethod.initAppInfo(1);
		Game.settle(activity);
		// initAppInfo's reply reaches Lua as init4Lua with null and the version name 1.0.15.
		assertTrue(Game.logs("NativeLua").contains("init4Lua null 1.0.15"));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication())
				.hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The storage dialog is already the latest dialog right after setup.
		assertEquals("访问存储装置保存游戏数据和用户", shadowOf(dialog).getMessage().toString());

		started.pause();
		// Pausing clears the keep-screen-on flag that setup set.
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		started.stop().destroy();
		// After destroy, no receiver for connectivity changes is left registered.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication())
				.hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
	}
}
