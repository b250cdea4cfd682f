/*
 * Starts the restore loop from the helper's inventory callback. When result.d() is true, it
 * reports an error and clears busy. Otherwise it stores inventory.a() as restoredPurchases and
 * sends the first entry to requestRestorePurchase, or reports that nothing was pending.
 */
package jp.co.bririnix.billing.v3;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;

import jp.co.bririnix.debug.DebugLog;

final class QueryInventoryListener implements
		IabHelper.QueryInventoryFinishedListener {

	private BillingManager manager = null;
	
	QueryInventoryListener(BillingManager manager) {
		this.manager = manager;
	}

	@Override
	public final void a(IabResult result, Inventory inventory) {

        if (manager.helper == null) return;

		if (result.d()) {
			manager.showResultDialog("エラー", "決済情報取得に失敗しました", 0);
			manager.busy = false;
			
		} else {
			DebugLog.d(BillingManager.TAG, "Query inventory was successful.");

			DebugLog.d(BillingManager.TAG, "restoreInventoryPurchase");
			manager.restoredPurchases = inventory.a();

			if (manager.restoredPurchases != null && manager.restoredPurchases.size() > 0) {
				manager.restoreIndex = 0;
				manager.requestRestorePurchase(manager.restoredPurchases.get(manager.restoreIndex));
			}
			else {
				// An empty list is set to null, so later code does not take the restore path; code
				// -1 marks this case.
				manager.restoredPurchases = null;
				manager.showResultDialog("", "未処理の決済はありませんでした", -1);
			}
		}
	}
	
};
