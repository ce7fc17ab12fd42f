/*
 * Stand-in for the cocos2d-x engine's Lua-Java bridge: there is no Lua state here, so each call is
 * logged (tag "LuaBridge") with the Lua function id and the value. A released id takes no more
 * calls, as its Lua function is gone.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class Cocos2dxLuaJavaBridge {
	private static final String TAG = "LuaBridge";
	private static final Set<Integer> released = new HashSet<Integer>();

	public static synchronized int callLuaFunctionWithString(int luaFunctionId, String value) {
		if (released.contains(luaFunctionId)) {
			Log.w(TAG, "call to released function " + luaFunctionId + " dropped: " + value);
			return -1;
		}
		Log.i(TAG, "call " + luaFunctionId + ": " + value);
		return 0;
	}

	public static synchronized int releaseLuaFunction(int luaFunctionId) {
		released.add(luaFunctionId);
		Log.i(TAG, "release " + luaFunctionId);
		return 0;
	}
}
