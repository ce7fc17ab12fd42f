/*
 * Stand-in for Play services' GoogleApiAvailability: it answers from whether the Play services
 * package is installed and enabled on the device, and its error dialog is a plain one.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {
	static final String PACKAGE = "com.google.android.gms";
	private static final GoogleApiAvailability instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return instance;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(PACKAGE, 0);
			return info.enabled ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_DISABLED;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
		String message = errorCode == ConnectionResult.SERVICE_DISABLED ? "Google Play services is disabled."
				: "Google Play services is missing or out of date.";
		return new AlertDialog.Builder(activity).setTitle("Google Play services").setMessage(message).create();
	}
}
