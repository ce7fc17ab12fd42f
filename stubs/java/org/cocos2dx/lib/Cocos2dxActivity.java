/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity: there is no engine, GL surface or Lua
 * state on a JVM. It keeps the members the game calls: the static context and runOnGLThread, which
 * runs each Runnable in order on a "GL" thread of the activity's own.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

public class Cocos2dxActivity extends Activity {
	private static Context sContext = null;
	private HandlerThread mGLThread;
	private Handler mGLHandler;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		mGLThread = new HandlerThread("GLThread");
		mGLThread.start();
		mGLHandler = new Handler(mGLThread.getLooper());
	}

	public void runOnGLThread(Runnable runnable) {
		mGLHandler.post(runnable);
	}

	@Override
	protected void onDestroy() {
		mGLThread.quitSafely();
		super.onDestroy();
	}
}
