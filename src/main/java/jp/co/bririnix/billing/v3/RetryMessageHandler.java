/*
 * Bound to the main looper. It hands each message to the same BillingManager.onTransactionResult
 * that RestoreMessageHandler uses, so both handlers share one callback.
 */
package jp.co.bririnix.billing.v3;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 復元APIの結果 (restoreHandler) をメインスレッドで BillingManager に渡す
 */
final class RetryMessageHandler extends Handler {

	private BillingManager manager = null;

	RetryMessageHandler(BillingManager manager) {
		super(Looper.getMainLooper());
		this.manager = manager;
	}

	@Override
	public final void handleMessage(Message msg) {
		manager.onTransactionResult(msg);
	}
};
