/*
 * Runs store jobs from Lua through JNIMethod against IabHelper and a local GameServer whose pay
 * URL is built for each test. Owned purchases live in the IabHelper.OWNED SharedPreferences file,
 * which tests fill directly to stage items that are bought but not consumed. Game.installStore
 * decides whether billing setup succeeds, and replies are read from the LuaBridge log after
 * settling.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.trivialdrivesample.util.IabHelper;
import com.android.trivialdrivesample.util.IabResult;
import com.android.trivialdrivesample.util.Purchase;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** Store jobs through the store stand-in and the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	private GameServer server;
	private String payUrl;

	@Before
	public void startServer() throws Exception {
		server = new GameServer(0);
		payUrl = "http://127.0.0.1:" + server.port() + "/pay";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static String purchaseData(String sku, String payload, String orderId, String token) throws Exception {
		// The JSON holds order id, product id as the sku, developer payload and purchase token,
		// which are the fields these tests vary.
		return new JSONObject().put("orderId", orderId).put("productId", sku).put("developerPayload", payload)
				.put("purchaseToken", token).toString();
	}

	/** What the store keeps as bought and not consumed; only a test may set a purchase as paid. */
	private static SharedPreferences owned() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(IabHelper.OWNED, Context.MODE_PRIVATE);
	}

	@Test
	public void googlePayStatusIsOneOnlyAfterBillingSetup() throws Exception {
		// Without the store packages billing setup fails and the status is 0; a new activity
		// started after installStore reports 1.
		AppActivity plain = Game.start();
		JNIMethod.getGooglePayStatus(100);
		Game.settle(plain);
		Game.installStore();
		AppActivity withStore = Game.start();
		JNIMethod.getGooglePayStatus(101);
		Game.settle(withStore);
		assertEquals(List.of("call 100: 0", "release 100", "call 101: 1", "release 101"), Game.logs("LuaBridge"));
	}

	@Test
	public void payIsRefusedByThePlaceholderKeyAndReportedOnceVerified() throws Exception {
		Game.installStore();
		AppActivity activity = Game.start();
		JNIMethod.SendYoukeZhanghao("guest7");
		JNIMethod.requestProcessDropOrder("1", 110); // Lua's remove function; nothing is owned
		JNIMethod.pay("order-1", "gold_100", "s1", "p9", "12", payUrl, 111);
		ShadowActivity.IntentForResult buy = shadowOf(activity).getNextStartedActivityForResult();
		// The order number travels as the developer payload of the buy request.
		assertEquals("order-1", buy.intent.getStringExtra("developerPayload"));

		String data = purchaseData("gold_100", "order-1", "GPA.1", "tok1");
		Intent answer = new Intent().putExtra(IabHelper.RESPONSE_CODE, 0)
				.putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, data).putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, "c2ln+1");
		shadowOf(activity).receiveResult(buy.intent, Activity.RESULT_OK, answer);
		Game.settle(activity);
		assertEquals(data, AppActivity.mHelper.purchaseData); // the store's answer went to the store, not the sign-in
		assertTrue(Game.logs("LuaBridge").isEmpty());
		assertFalse(owned().contains("gold_100"));

		// Behind the signature check: the listener as a verified purchase would reach it, then the same order again.
		Purchase purchase = new Purchase(IabHelper.ITEM_TYPE_INAPP, data, "c2ln+1");
		for (int i = 0; i < 2; i++) {
			// The same verified order is delivered twice, each time followed by settling.
			AppActivity.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
			Game.settle(activity);
		}
		Purchase otherOrder = new Purchase(IabHelper.ITEM_TYPE_INAPP, purchaseData("gold_100", "order-9", "GPA.9", "t9"), "s");
		AppActivity.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "Success"), otherOrder);
		Game.settle(activity);

		String res = "c2ln+1|||" + data;
		// Function 111 is answered and released once, the same reply also goes to 110, and the
		// later attempt on the released 111 is dropped. The other order adds no line here.
		assertEquals(List.of("call 111: " + res, "release 111", "call 110: " + res,
				"call to released function 111 dropped: " + res, "release 111"), Game.logs("LuaBridge"));
		// Three listener calls lead to two purchase events, so one of them logs no event.
		assertEquals(2, Game.logs("AppsFlyer").stream().filter(m -> m.startsWith("event af_purchase")).count());
	}

	@Test
	public void consumeOrderConsumesOnlyWhatIsOwned() throws Exception {
		Game.installStore();
		Game.start();
		String data = purchaseData("gold_100", "order-2", "GPA.2", "tok2");
		// The entry is stored as the purchase data, a newline and then the signature, the layout
		// that IabHelper reads back.
		owned().edit().putString("gold_100", data + "\nc2ln").commit();
		JNIMethod.goToComsumeOrder("c2ln", data);
		assertFalse(owned().contains("gold_100"));
		// The second consume finds nothing owned, so it logs an error for the sku and no second
		// success.
		JNIMethod.goToComsumeOrder("c2ln", data);
		List<String> log = Game.logs("TrivialDrive");
		assertEquals(1, log.stream().filter(m -> m.equals("Consumption successful. Provisioning.")).count());
		assertTrue(log.stream().anyMatch(m -> m.contains("Error consuming sku gold_100")));
	}

	@Test
	public void dropOrdersAreConsumedOrPostedAgain() throws Exception {
		Game.installStore();
		AppActivity activity = Game.start();
		owned().edit().putString("gem_5", purchaseData("gem_5", "order-4", "GPA.4", "tok4") + "\ns4")
				.putString("gold_100", purchaseData("gold_100", "order-5", "GPA.5", "tok5") + "\ns5").commit();
		// With "1", every owned item is processed: gem_5 is consumed while gold_100 stays owned.
		JNIMethod.requestProcessDropOrder("1", 120);
		Game.settle(activity);
		assertFalse(owned().contains("gem_5"));
		assertTrue(owned().contains("gold_100"));

		String data = purchaseData("gold_100", "order-3", "GPA.3", "tok3");
		// A drop order is JSON that carries the account, role, server, order number, item,
		// signature, purchase data and pay URL.
		String order = new JSONObject().put("account", "guest7").put("roleId", "p9").put("serverId", "s1")
				.put("ordernumber", "order-3").put("payitemid", "gold_100").put("dataSignature", "c2ln+3")
				.put("purchaseData", data).put("google_pay_url", payUrl).toString();
		JNIMethod.requestProcessDropOrder(order, 121);
		Game.settle(activity);
		// The reply is signature|||data for 121, with no release line after it.
		assertEquals(List.of("call 121: c2ln+3|||" + data), Game.logs("LuaBridge"));
	}
}
