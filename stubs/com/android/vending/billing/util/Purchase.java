/*
 * Stand-in for the Play billing helper's Purchase (see IabHelper): the store's purchase JSON
 * (productId, purchaseToken, developerPayload, ...) and its signature.
 */
package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

	private final String json;
	private final String signature;
	private final String developerPayload;

	Purchase(String json, String signature) throws JSONException {
		this.json = json;
		this.signature = signature;
		developerPayload = new JSONObject(json).optString("developerPayload");
	}

	public String c() {
		return developerPayload;
	}

	public String e() {
		return json;
	}

	public String f() {
		return signature;
	}

	@Override
	public String toString() {
		return "Purchase: " + json;
	}
}
