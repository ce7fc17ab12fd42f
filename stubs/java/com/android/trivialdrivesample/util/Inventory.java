/* Stand-in for the in-app billing sample's Inventory: the purchases owned, by sku. */
package com.android.trivialdrivesample.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Inventory {
	final Map<String, Purchase> mPurchaseMap = new TreeMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public List<String> getAllOwnedSkus(String itemType) {
		List<String> result = new ArrayList<String>();
		for (Purchase p : mPurchaseMap.values()) {
			if (p.mItemType.equals(itemType)) {
				result.add(p.mSku);
			}
		}
		return result;
	}
}
