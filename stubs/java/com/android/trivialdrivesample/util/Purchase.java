/* Stand-in for the in-app billing sample's Purchase: one purchase as the store's JSON gives it. */
package com.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the sample's Purchase, this parses only the sku, payload and token; order id, purchase
 * time and state are not kept.
 */
public class Purchase {
	final String mItemType;
	final String mSku;
	final String mDeveloperPayload;
	final String mToken;
	final String mOriginalJson;
	final String mSignature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("token", o.optString("purchaseToken"));
		mSignature = signature;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}
}
