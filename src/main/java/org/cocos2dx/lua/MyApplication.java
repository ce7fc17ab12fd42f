/*
 * Sets up the app when the process starts. It hands the application context to JNIMethod and
 * SystemEngine, then registers and starts AppsFlyer attribution with a listener that logs
 * conversion data and failures. ReportUser is static and is called from JNIMethod.reportUser on
 * the UI thread. It sends one AppsFlyer event chosen by sceneType, using the context stored in
 * onCreate, so onCreate must have run first.
 */
package org.cocos2dx.lua;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import util.SystemEngine;

public class MyApplication extends Application {

	private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
	
	/**
	 * Set in onCreate and used by the static ReportUser, which has no context of its own.
	 */
	private static Context mContext;
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        Context context = getApplicationContext();
        mContext = context;
        // Runs before any Activity is created, so JNIMethod and SystemEngine have a context from
        // process start.
        JNIMethod.initContext(context);
        
        // initial the engine
        SystemEngine.initContext(context);
        System.out.print("MyApplication onCreate");
        
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                // Logs each conversion attribute as a key = value line.
                for (String attrName : conversionData.keySet()) {
                    Log.d("AppsFlyer_4.8.15", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }
            @Override
            public void onInstallConversionFailure(String errorMessage) {
                Log.d("AppsFlyer_4.8.15", "error getting conversion data: " + errorMessage);
            }
            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
            }
            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("AppsFlyer_4.8.15", "error onAttributionFailure : " + errorMessage);
            }
        };
        // The same listener is registered and then passed to init, and tracking starts with the
        // same dev key.
        AppsFlyerLib.getInstance().registerConversionListener(this, conversionDataListener);
        
        AppsFlyerLib.getInstance().init(AF_DEV_KEY,conversionDataListener,getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this, AF_DEV_KEY);
    }

	/**
	 * sceneType must not be null. "4" is login, "3" is registration, "5" is level up and "7" is
	 * purchase. Any other value sends no event.
	 */
	public static void ReportUser(final String roleId, final String roleName, final String roleLevel, final String zoneId, final String zoneName,
			final String balance, final String vip, final String partyName, final String roleCTime, final String roleLevelMTime,
			final String sceneType) {
		// Calling equals on a null sceneType throws NullPointerException. The four checks are
		// separate ifs, but their values differ, so at most one event is sent. For example, "5"
		// sends af_level_achieved with roleLevel, roleId, roleName and roleLevelMTime.
		if(sceneType.equals("4")) {
			//登录事件
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_level", roleLevel);//user's level
			eventValue.put("af_content_id", roleId);
			eventValue.put("af_param_1", roleName);
			eventValue.put("af_param_2", roleLevelMTime);
			AppsFlyerLib.getInstance().trackEvent(mContext, "af_login", eventValue);
		}
		if(sceneType.equals("3")) {
			//注册事件
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_level", roleLevel);//player's level
			eventValue.put("af_content_id", roleId);
			eventValue.put("af_param_1", roleName);
			// Registration sends the role creation time roleCTime, while login and level-up send
			// roleLevelMTime.
			eventValue.put("af_param_2", roleCTime);
			AppsFlyerLib.getInstance().trackEvent(mContext, "af_complete_registration", eventValue);
		}
		if(sceneType.equals("5")) {
			//升级
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_level", roleLevel);//player's level
			eventValue.put("af_content_id", roleId);
			eventValue.put("af_param_1", roleName);
			eventValue.put("af_param_2", roleLevelMTime);
			AppsFlyerLib.getInstance().trackEvent(mContext, "af_level_achieved", eventValue);
		}
		if(sceneType.equals("7")) {
			//支付事件
			Map<String, Object> eventValues = new HashMap<String, Object>();
			// balance is sent both as revenue and as af_param_3, and the currency is fixed to
			// "USD".
			eventValues.put("af_revenue", balance);//amount of revenue gained from this purchase
			eventValues.put("af_currency","USD"); // user's currency
			eventValues.put("af_param_1", roleId);//character id
			eventValues.put("af_param_2", zoneId);
			eventValues.put("af_param_3", balance);//money
			// SystemClock.uptimeMillis counts milliseconds since boot, not including deep sleep.
			// It is sent as a String.
			eventValues.put("af_param_4", String.valueOf(SystemClock.uptimeMillis()));//time since boot
			AppsFlyerLib.getInstance().trackEvent(mContext, "af_purchase", eventValues);
		}
	
	}
	
	@Override
	public void onTerminate() {
	    super.onTerminate();
	}

}
