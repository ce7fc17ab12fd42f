/*
 * Stand-in for the in-app billing sample's IabHelper over the store app, which is absent here.
 * Setup succeeds only where the store (com.android.vending) is installed. The purchase flow starts
 * the store's buy screen (ACTION_BUY) for a result; whoever plays the store answers with
 * RESPONSE_CODE, INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE. handleActivityResult keeps the data
 * and signature and checks the signature against the app's public key; only a verified purchase is
 * owned. Owned purchases (bought and not consumed) are kept in the SharedPreferences file OWNED,
 * sku -> purchase data and signature; nothing is owned by default.
 */
package com.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String STORE_PACKAGE = "com.android.vending";
	public static final String ACTION_BUY = "com.android.vending.billing.BUY";
	public static final String OWNED = "store_owned_purchases";
	private static final String TAG = "IabHelper";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public String purchaseData;
	public String dataSignature;
	private final Context mContext;
	private final String mSignatureBase64;
	private boolean mDebugLog;
	private boolean mSetupDone;
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Setup only checks that the store package is installed and calls the listener synchronously,
	 * unlike the sample's helper, which binds to the store's billing service and answers once it
	 * is bound.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		try {
			mContext.getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
			mSetupDone = true;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
		} catch (PackageManager.NameNotFoundException e) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		checkSetupDone("launchPurchaseFlow");
		logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		// The buy screen is started directly with startActivityForResult, whereas the sample gets
		// a buy intent from the billing service and starts it as an IntentSender.
		Intent buy = new Intent(ACTION_BUY).setPackage(STORE_PACKAGE);
		buy.putExtra("sku", sku).putExtra("developerPayload", extraData);
		act.startActivityForResult(buy, requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		// A null result intent counts as response OK here, whereas the sample reports a bad
		// response for null data.
		int response = data == null ? BILLING_RESPONSE_RESULT_OK : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			int code = resultCode == Activity.RESULT_CANCELED ? IABHELPER_USER_CANCELLED : response;
			listener.onIabPurchaseFinished(new IabResult(code, "Purchase not completed."), null);
			return true;
		}
		purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		dataSignature = data == null ? null : data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
		if (purchaseData == null || dataSignature == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchase data."), null);
			return true;
		}
		Purchase purchase;
		try {
			purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			return true;
		}
		if (!verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
					"Signature verification failed for sku " + purchase.getSku()), purchase);
			return true;
		}
		// Ownership is recorded locally in SharedPreferences; in the sample the store's billing
		// service holds it.
		owned().edit().putString(purchase.getSku(), purchaseData + "\n" + dataSignature).commit();
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		return true;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		checkSetupDone("queryInventory");
		Inventory inv = new Inventory();
		try {
			// The inventory is read only from that local file and answered synchronously, while
			// the sample queries the billing service on a background thread.
			for (Map.Entry<String, ?> e : owned().getAll().entrySet()) {
				String[] dataAndSignature = e.getValue().toString().split("\n", 2);
				inv.mPurchaseMap.put(e.getKey(), new Purchase(ITEM_TYPE_INAPP, dataAndSignature[0], dataAndSignature[1]));
			}
		} catch (JSONException e) {
			listener.onQueryInventoryFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Error refreshing inventory."), null);
			return;
		}
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		checkSetupDone("consume");
		String stored = owned().getString(purchase.getSku(), null);
		IabResult result;
		try {
			Purchase owned = stored == null ? null : new Purchase(ITEM_TYPE_INAPP, stored.split("\n", 2)[0], null);
			if (owned != null && !TextUtils.isEmpty(owned.mToken) && owned.mToken.equals(purchase.mToken)) {
				owned().edit().remove(purchase.getSku()).commit();
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
			} else {
				result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku());
			}
		} catch (JSONException e) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Error consuming sku " + purchase.getSku());
		}
		listener.onConsumeFinished(purchase, result);
	}

	private SharedPreferences owned() {
		return mContext.getSharedPreferences(OWNED, Context.MODE_PRIVATE);
	}

	private void checkSetupDone(String operation) {
		if (!mSetupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}

	static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "Signature verification failed: " + e);
			return false;
		}
	}
}
