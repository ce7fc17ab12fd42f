/*
 * Stand-in for the game's native library (libcocos2dlua), which a JVM cannot load: a Robolectric
 * shadow of JNIMethod's native methods, the Java-to-Lua calls. Each logs (tag "NativeLua") what
 * it was handed.
 */
package org.cocos2dx.natives;

import android.util.Log;

import org.cocos2dx.lua.JNIMethod;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

@Implements(JNIMethod.class)
public class ShadowJNIMethod {
	static final String TAG = "NativeLua";

	@Implementation
	protected static void init4Lua(String channel, String versionName) {
		Log.i(TAG, "init4Lua " + channel + " " + versionName);
	}

	@Implementation
	protected static void login4Lua(String userId, String token, String userName, String yaBieMaLoginType,
			String deviceId, String os, String osVersion) {
		Log.i(TAG, "login4Lua " + Arrays.asList(userId, token, userName, yaBieMaLoginType, deviceId, os, osVersion));
	}

	@Implementation
	protected static void logout4Lua() {
		Log.i(TAG, "logout4Lua");
	}

	@Implementation
	protected static void netState4Lua(String netState) {
		Log.i(TAG, "netState4Lua " + netState);
	}

	@Implementation
	protected static void updatePay4Lua() {
		Log.i(TAG, "updatePay4Lua");
	}
}
