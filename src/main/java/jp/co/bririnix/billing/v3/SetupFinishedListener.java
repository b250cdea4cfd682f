/*
 * Runs when IabHelper setup ends: it logs the result, and when result.d() is true it sends an
 * empty -1 message to the manager's transactionHandler. Otherwise it sends nothing, so a
 * successful setup produces no message.
 */
package jp.co.bririnix.billing.v3;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;

import jp.co.bririnix.debug.DebugLog;

final class SetupFinishedListener implements
		IabHelper.OnIabSetupFinishedListener {

	private BillingManager manager = null;

	SetupFinishedListener(BillingManager manager) {
		this.manager = manager;
	}

	@Override
	public final void a(IabResult result) {

		DebugLog.d(BillingManager.TAG, "Setup finished: " + result);

		// A failed setup is told through onTransactionResult's -1 (アプリ内課金に対応していません).
		if (result.d()) {
			manager.transactionHandler.sendEmptyMessage(-1);
		}
	}
};
