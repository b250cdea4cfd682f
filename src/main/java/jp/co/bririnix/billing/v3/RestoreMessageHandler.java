/*
 * Bound to the main looper, so messages sent from any thread, including the -1 from
 * SetupFinishedListener, reach BillingManager.onTransactionResult on the UI thread in order.
 */
package jp.co.bririnix.billing.v3;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 購入のトランザクションAPIの結果とセットアップ失敗の -1 (transactionHandler) をメインスレッドで BillingManager に渡す
 */
final class RestoreMessageHandler extends Handler {

	private BillingManager manager = null;

	RestoreMessageHandler(BillingManager manager) {
		super(Looper.getMainLooper());
		this.manager = manager;
	}

	@Override
	public final void handleMessage(Message msg) {
		manager.onTransactionResult(msg);
	}
};
