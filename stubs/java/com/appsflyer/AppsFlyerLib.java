/*
 * Stand-in for the attribution SDK: there is no attribution server here. It logs (tag
 * "AppsFlyer") init, start and every event with its values; the conversion listeners hear that
 * the conversion data could not be had.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
	private static final String TAG = "AppsFlyer";
	private static final AppsFlyerLib instance = new AppsFlyerLib();
	private final List<AppsFlyerConversionListener> listeners = new ArrayList<AppsFlyerConversionListener>();

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
		listeners.add(listener);
	}

	public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
		Log.i(TAG, "init " + devKey);
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
		return this;
	}

	public void startTracking(Application application, String devKey) {
		Log.i(TAG, "start " + devKey + " for " + application.getPackageName());
		for (AppsFlyerConversionListener listener : listeners) {
			listener.onInstallConversionFailure("no attribution server");
		}
		listeners.clear();
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.i(TAG, "event " + eventName + " " + new TreeMap<String, Object>(eventValues));
	}
}
