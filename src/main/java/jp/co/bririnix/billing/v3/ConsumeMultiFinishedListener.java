/*
 * Merges the results of a multi-item consume into one flag: each result is logged, and the
 * negation of its d() is ANDed in, so one true d() gives false. An empty result list gives true.
 * The flag goes to the manager's multiConsumeListener.
 */
package jp.co.bririnix.billing.v3;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;

import java.util.List;

import jp.co.bririnix.debug.DebugLog;

final class ConsumeMultiFinishedListener implements
		IabHelper.OnConsumeMultiFinishedListener {

	private BillingManager manager = null;

	ConsumeMultiFinishedListener(BillingManager manager) {
		this.manager = manager;
	}

	@Override
	public final void a(List<Purchase> purchases, List<IabResult> results) {

		// Succeeds only when every purchase was consumed.
		boolean success = true;
		for (IabResult result : results) {
			DebugLog.d(BillingManager.TAG, "Consume finished: " + result);
			success &= !result.d();
		}
		manager.multiConsumeListener.onFinished(success);
	}
};
