/*
 * Drives a Facebook sign-in through the running activity against a local GameServer and checks
 * what reaches the NativeLua and LuaBridge log tags. Each test calls JNIMethod.login, answers the
 * sign-in screen's result itself, and then settles the UI and GL threads before it reads the logs.
 * The server is built before each test and stopped after it.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Facebook sign-in: the sign-in screen's answer, login4Lua, the game server's login, "OK" to Lua. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private GameServer server;
	private AppActivity activity;

	@Before
	public void start() throws Exception {
		server = new GameServer(0);
		activity = Game.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Lua asks for a login; the test plays the sign-in screen with the given answer. */
	private void login(int funcId, int resultCode, Intent answer) throws Exception {
		// The URL is built from server.port(), so it follows whatever port this test's server
		// reports.
		JNIMethod.login("http://127.0.0.1:" + server.port() + "/login", "s1", funcId);
		ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginManager.ACTION_LOGIN, signIn.intent.getAction());
		// The answer is handed back against the same intent the activity started, so the
		// activity's result handling receives it as the sign-in screen's reply.
		shadowOf(activity).receiveResult(signIn.intent, resultCode, answer);
		// The result reaches Lua by way of the UI and GL threads, so logs read before settling
		// would miss the login4Lua line and the server's reply.
		Game.settle(activity);
	}

	private static Intent signedIn(String userId, String token) {
		return new Intent().putExtra(LoginManager.EXTRA_USER_ID, userId).putExtra(LoginManager.EXTRA_TOKEN, token);
	}

	@Test
	public void signInReachesLuaAndTheServersOkReachesTheFunction() throws Exception {
		login(90, Activity.RESULT_OK, signedIn("fb42", "tok/en"));
		// tok/en arrives as tok%2Fen, so the token is URL-encoded on its way to Lua.
		assertTrue(Game.logs("NativeLua").contains("login4Lua [fb42, tok%2Fen, +, +, +, +, +]"));
		// Function 90 gets exactly one OK call and is then released.
		assertEquals(List.of("call 90: OK", "release 90"), Game.logs("LuaBridge"));
		assertEquals("fb42", AppActivity.m_account);
	}

	@Test
	public void serverRefusalSendsNoOk() throws Exception {
		// An empty token still reaches login4Lua, but function 91 gets no call and is not
		// released.
		login(91, Activity.RESULT_OK, signedIn("fb42", ""));
		assertTrue(Game.logs("NativeLua").contains("login4Lua [fb42, , +, +, +, +, +]"));
		assertTrue(Game.logs("LuaBridge").isEmpty());
	}

	@Test
	public void cancelledSignInShowsLoginCancelAndPostsNothing() throws Exception {
		// A cancelled result carries no intent, so the null answer must be handled without
		// anything reaching Lua.
		login(92, Activity.RESULT_CANCELED, null);
		assertEquals("Login Cancel", ShadowToast.getTextOfLatestToast());
		assertFalse(Game.logs("NativeLua").stream().anyMatch(m -> m.startsWith("login4Lua")));
		assertTrue(Game.logs("LuaBridge").isEmpty());
	}
}
