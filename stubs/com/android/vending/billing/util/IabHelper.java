/*
 * Stand-in for Google's Play billing helper (com.android.vending.billing.util.IabHelper, sample
 * code the game ships under shrunk names, kept here). The store behind it is not rebuilt: it
 * answers unpaid. Nothing is owned until the purchase screen (the intent
 * "com.android.vending.billing.PURCHASE" to package "com.android.vending", started for result)
 * hands back a purchase (extras INAPP_PURCHASE_DATA, INAPP_DATA_SIGNATURE) signed with the key
 * whose public half the app was given (SHA1withRSA, X.509 key in Base64); only a test can do
 * that. A purchase so received is owned, in this helper's memory, until it is consumed.
 * Setup fails when the public key is missing or cannot be read; nothing works without setup.
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void a(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void a(IabResult result, Purchase purchase);
	}

	public interface QueryInventoryFinishedListener {
		void a(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void a(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void a(List<Purchase> purchases, List<IabResult> results);
	}

	static final String TAG = "IabHelper";
	static final IabResult NOT_SET_UP = new IabResult(3, "Billing not set up");

	private final String base64PublicKey;
	private PublicKey publicKey = null;
	private boolean debug = false;
	private final List<Purchase> owned = new ArrayList<Purchase>();
	private int requestCode;
	private OnIabPurchaseFinishedListener purchaseListener = null;

	public IabHelper(Context context, String base64PublicKey) {
		this.base64PublicKey = base64PublicKey;
	}

	public void a(boolean debug) {
		this.debug = debug;
	}

	private void log(String msg) {
		if (debug) Log.d(TAG, msg);
	}

	public void a(OnIabSetupFinishedListener listener) {
		try {
			publicKey = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			listener.a(new IabResult(0, "Setup successful"));
		} catch (Exception e) {
			log("setup: " + e);
			listener.a(new IabResult(3, "Bad public key"));
		}
	}

	public void a(Activity activity, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String developerPayload) {
		if (publicKey == null) {
			listener.a(NOT_SET_UP, null);
			return;
		}
		log("launch purchase flow: " + sku + ", payload " + developerPayload);
		this.requestCode = requestCode;
		purchaseListener = listener;
		Intent intent = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
		intent.putExtra("ITEM_ID", sku).putExtra("ITEM_TYPE", itemType).putExtra("DEVELOPER_PAYLOAD", developerPayload);
		activity.startActivityForResult(intent, requestCode);
	}

	public boolean a(int requestCode, int resultCode, Intent data) {
		if (purchaseListener == null || requestCode != this.requestCode) return false;
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;

		if (resultCode != Activity.RESULT_OK || data == null) {
			listener.a(new IabResult(-1005, "User canceled"), null);
			return true;
		}
		String json = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		Purchase purchase;
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(publicKey);
			verifier.update(json.getBytes("UTF-8"));
			if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT))) throw new SecurityException();
			purchase = new Purchase(json, signature);
		} catch (Exception e) {
			log("purchase refused: " + e);
			listener.a(new IabResult(-1003, "Signature verification failed"), null);
			return true;
		}
		owned.add(purchase);
		listener.a(new IabResult(0, "Success"), purchase);
		return true;
	}

	public void a(QueryInventoryFinishedListener listener) {
		listener.a(publicKey == null ? NOT_SET_UP : new IabResult(0, "Inventory refreshed"),
				new Inventory(new ArrayList<Purchase>(owned)));
	}

	private IabResult consume(Purchase purchase) {
		if (publicKey == null) return NOT_SET_UP;
		log("consume: " + purchase);
		return owned.remove(purchase) ? new IabResult(0, "Consumed") : new IabResult(8, "Item not owned");
	}

	public void a(Purchase purchase, OnConsumeFinishedListener listener) {
		listener.a(purchase, consume(purchase));
	}

	public void a(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		List<IabResult> results = new ArrayList<IabResult>();
		for (Purchase purchase : purchases) {
			results.add(consume(purchase));
		}
		listener.a(purchases, results);
	}
}
