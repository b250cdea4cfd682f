/*
 * Forwards the outcome of a single consume to BillingManager: after logging the result and
 * purchase, it calls the manager's singleConsumeListener with the negation of result.d().
 */
package jp.co.bririnix.billing.v3;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;

import jp.co.bririnix.debug.DebugLog;

final class ConsumeFinishedListener implements
		IabHelper.OnConsumeFinishedListener {

	private BillingManager manager = null;

	ConsumeFinishedListener(BillingManager manager) {
		this.manager = manager;
	}

	@Override
	public final void a(Purchase purchase, IabResult result) {

		DebugLog.d(BillingManager.TAG, "Consume finished: " + result + ", purchase: " + purchase);

		manager.singleConsumeListener.onFinished(!result.d());
	}
};
