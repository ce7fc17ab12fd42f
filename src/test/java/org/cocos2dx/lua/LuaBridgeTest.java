/*
 * Exercises JNIMethod entry points the way Lua calls them, with an activity started by Game.start.
 * Their effects are checked through the NativeLua and LuaBridge log tags, the events log, started
 * intents, dialogs and files. Calls that answer asynchronously are followed by Game.settle, so
 * replies posted to the GL thread land before the logs are read. Network state is faked on the
 * shadow ConnectivityManager, and the cocos2d.debug property that one test sets is cleared after
 * every test.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Jobs that Lua calls through JNIMethod, as the running app answers them. */
@RunWith(RobolectricTestRunner.class)
public class LuaBridgeTest {
	private Application app;
	private AppActivity activity;

	@Before
	public void startApp() {
		app = RuntimeEnvironment.getApplication();
		activity = Game.start();
	}

	@After
	public void noDebug() {
		System.clearProperty("cocos2d.debug");
	}

	private void setNetwork(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/**
	 * The last argument marks the info as connected, so isConnected agrees with the CONNECTED or
	 * DISCONNECTED state chosen here.
	 */
	private static NetworkInfo network(int type, boolean connected) {
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
	}

	@Test
	public void requestNetStateSendsWhatSystemEngineFound() throws Exception {
		// No network is set before the first request, so its reply reflects Robolectric's default
		// active network, which the test expects to be CONNECTED.
		JNIMethod.requestNetState(20);
		Game.settle(activity);
		setNetwork(null);
		JNIMethod.requestNetState(21);
		Game.settle(activity);
		assertEquals(List.of("netState4Lua CONNECTED", "netState4Lua DISCONNECTED"),
				Game.logs("NativeLua").stream().filter(m -> m.startsWith("netState4Lua")).toList());
	}

	@Test
	public void networkInfoReachesTheListenerOnEveryChange() throws Exception {
		// netInfoFuncId is private and static, so it is reset through reflection; with it at 0, a
		// broadcast must reach no function.
		Field listener = JNIMethod.class.getDeclaredField("netInfoFuncId");
		listener.setAccessible(true);
		listener.setInt(null, 0); // as at a fresh start of the game
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		app.sendBroadcast(change);
		Game.settle(activity);
		assertTrue(Game.logs("LuaBridge").isEmpty());

		// The first "Mobile" in the expected list comes from this registration, since the
		// broadcast before it produced nothing.
		JNIMethod.LuagetNetWorkInfo(30);
		Game.settle(activity);
		setNetwork(network(ConnectivityManager.TYPE_WIFI, true));
		app.sendBroadcast(change);
		Game.settle(activity);
		setNetwork(null);
		app.sendBroadcast(change);
		Game.settle(activity);
		// There are three calls and no release line, so the listener stays registered across
		// changes, unlike the one-shot replies in the other tests.
		assertEquals(List.of("call 30: Mobile", "call 30: Wifi", "call 30: None"), Game.logs("LuaBridge"));
	}

	@Test
	public void delAppCacheClearsUpdateAndReleasesTheFunction() throws Exception {
		File nested = new File(app.getFilesDir(), "update/res/a/b.txt");
		nested.getParentFile().mkdirs();
		Files.write(nested.toPath(), new byte[] { 1 });
		// Another bridge call comes in before the result reaches the GL thread.
		CountDownLatch busy = new CountDownLatch(1);
		// Blocking the GL thread keeps delAppCache's reply queued while initAppInfo is called, so
		// the test shows that the later call neither displaces nor duplicates function 40's reply.
		activity.runOnGLThread(() -> { try { busy.await(); } catch (InterruptedException e) { } });
		JNIMethod.delAppCache(40);
		JNIMethod.initAppInfo(42);
		busy.countDown();
		Game.settle(activity);
		// The whole update tree, nested directories included, must be gone.
		assertFalse(new File(app.getFilesDir(), "update").exists());
		assertEquals(List.of("call 40: Success", "release 40"), Game.logs("LuaBridge"));
	}

	@Test
	public void delAppCacheReportsAFailedDelete() throws Exception {
		// Entries of /proc cannot be deleted, even by root.
		Files.createSymbolicLink(Paths.get(app.getFilesDir().getPath(), "update"), Paths.get("/proc/self/fdinfo"));
		// Even when the delete fails, the function gets its single reply and is then released.
		JNIMethod.delAppCache(41);
		Game.settle(activity);
		assertEquals(List.of("call 41: Failed", "release 41"), Game.logs("LuaBridge"));
	}

	@Test
	public void getApkVersionSendsTheDocumentedOrder() throws Exception {
		// A device hands System's read of this key on to Secure; Robolectric keeps the tables apart.
		Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// The reply packs eight fields joined by "|" in the order the expected string shows; the
		// android id written above comes back as the seventh field.
		JNIMethod.getApkVersion(50);
		Game.settle(activity);
		assertEquals(List.of("call 50: 15|com.hawk.tuisangsanguo|http://127.0.0.1:8080/|facebook|zh_CN|facebook|a1b2c3|true",
				"release 50"), Game.logs("LuaBridge"));
	}

	@Test
	public void reportUserSendsTheEventOfEachScendType() throws Exception {
		// Five types go in and only four events come out. Types 4, 3 and 5 give the login,
		// registration and level events, and only one of types 7 and 9 gives the purchase event.
		for (String type : new String[] { "4", "3", "5", "7", "9" }) {
			JNIMethod.reportUser("r1", "Lu", "12", "z3", "Zone", "4.99", "0", "", "c100", "m200", type);
		}
		List<String> events = Game.logs("AppsFlyer").stream().filter(m -> m.startsWith("event")).toList();
		assertEquals(4, events.size());
		// The login and level events report m200 as af_param_2, while registration reports c100,
		// so the type decides which id is sent.
		assertEquals("event af_login {af_content_id=r1, af_level=12, af_param_1=Lu, af_param_2=m200}", events.get(0));
		assertEquals("event af_complete_registration {af_content_id=r1, af_level=12, af_param_1=Lu, af_param_2=c100}",
				events.get(1));
		assertEquals("event af_level_achieved {af_content_id=r1, af_level=12, af_param_1=Lu, af_param_2=m200}",
				events.get(2));
		// af_param_4 is matched as any run of digits, not as a fixed value; the price 4.99 becomes
		// the revenue, in USD.
		assertTrue(events.get(3), events.get(3).matches(
				"event af_purchase \\{af_currency=USD, af_param_1=r1, af_param_2=z3, af_param_3=4.99, af_param_4=\\d+, af_revenue=4.99\\}"));
	}

	@Test
	public void openUrlAndBothRestartsStartTheirActivities() throws Exception {
		JNIMethod.openUrl("https://example.com/news");
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/news", view.getDataString());

		// Both JNIMethod.restartApp and the static AppActivity.restartApp are expected to finish
		// the current activity and start a new AppActivity.
		JNIMethod.restartApp(60);
		assertTrue(activity.isFinishing());
		assertEquals(AppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		AppActivity second = Game.start();
		AppActivity.restartApp();
		assertTrue(second.isFinishing());
		assertEquals(AppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void luaCallsReachTheirNatives() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// print4Lua's output is captured from standard output, and the real stream is restored in
		// finally even if settling throws.
		System.setOut(new PrintStream(printed, true));
		try {
			JNIMethod.print4Lua("hello");
			Game.settle(activity);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("luaPrint === hello"));

		JNIMethod.updatePayPanel();
		JNIMethod.login4Result("u1", "t1", "name", "2", "dev", "android", "35");
		JNIMethod.logout4Result();
		Game.settle(activity);
		// Only the last three NativeLua entries are compared, so anything logged under that tag
		// earlier does not matter; their order must match the call order.
		assertEquals(List.of("updatePay4Lua", "login4Lua [u1, t1, name, 2, dev, android, 35]", "logout4Lua"),
				Game.logs("NativeLua").subList(Game.logs("NativeLua").size() - 3, Game.logs("NativeLua").size()));
	}

	@Test
	public void debugBuildKeepsScreenOnWarnsOffWifiAndKnowsTheWifiAddress() throws Exception {
		// The property is set before the activity is built, so this instance starts as a debug
		// build.
		System.setProperty("cocos2d.debug", "true");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("192.0.2.7"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// create() alone is enough: the keep-screen-on flag and the warning are expected right
		// after onCreate.
		Activity debug = Robolectric.buildActivity(AppActivity.class).create().get();

		assertTrue((debug.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		boolean warned = false;
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			// The warning is looked for by its message among every shown dialog, not only the
			// latest one.
			warned |= d instanceof AlertDialog && "Please open WIFI for debuging...".equals(
					String.valueOf(shadowOf((AlertDialog) d).getMessage()));
		}
		assertTrue(warned);
		// The address comes from the connection info given to the shadow WifiManager.
		assertEquals("192.0.2.7", AppActivity.getLocalIpAddress());
	}
}
