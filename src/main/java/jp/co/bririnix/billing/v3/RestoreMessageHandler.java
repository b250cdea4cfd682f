package jp.co.bririnix.billing.v3;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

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
