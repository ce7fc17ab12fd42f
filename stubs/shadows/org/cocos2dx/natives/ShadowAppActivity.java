/*
 * Stand-in for the game's native library (libcocos2dlua): a Robolectric shadow of AppActivity's
 * native methods. The game runs in landscape; it is a debug build only when the system property
 * cocos2d.debug is true.
 */
package org.cocos2dx.natives;

import android.util.Log;

import org.cocos2dx.lua.AppActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(AppActivity.class)
public class ShadowAppActivity extends ShadowActivity {
	@Implementation
	protected static boolean nativeIsLandScape() {
		Log.i(ShadowJNIMethod.TAG, "nativeIsLandScape true");
		return true;
	}

	@Implementation
	protected static boolean nativeIsDebug() {
		boolean debug = Boolean.getBoolean("cocos2d.debug");
		Log.i(ShadowJNIMethod.TAG, "nativeIsDebug " + debug);
		return debug;
	}
}
