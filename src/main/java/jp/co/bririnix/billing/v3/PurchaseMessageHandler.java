/*
 * Bound to the main looper, so each message sent to it from any thread reaches
 * BillingManager.onNonceResult on the UI thread, in the order sent.
 */
package jp.co.bririnix.billing.v3;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * ノンス取得APIの結果 (nonceHandler) をメインスレッドで BillingManager に渡す
 */
final class PurchaseMessageHandler extends Handler {

	private BillingManager manager = null;

	PurchaseMessageHandler(BillingManager manager) {
		super(Looper.getMainLooper());
		this.manager = manager;
	}

	@Override
	public final void handleMessage(Message msg) {
		manager.onNonceResult(msg);
	}
};
