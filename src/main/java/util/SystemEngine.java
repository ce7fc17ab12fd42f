package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the device's state for the Lua side. initContext must run before any check.
 */
public class SystemEngine {
	private static Context mContext = null;
	/** The state of the active network at the last check; DISCONNECTED when there is none. */
	public static NetworkInfo.State netState = NetworkInfo.State.UNKNOWN;

	public static void initContext(Context context) {
		mContext = context;
	}

	public static boolean checkIsConnNetwork() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		netState = info == null ? NetworkInfo.State.DISCONNECTED : info.getState();
		return netState == NetworkInfo.State.CONNECTED;
	}
}
