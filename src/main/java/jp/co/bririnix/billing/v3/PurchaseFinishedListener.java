/*
 * Handles the helper's purchase callback. It shows a dialog when result.d() is true or when the
 * purchase does not match the pending paymentId. Otherwise it stores the purchase's data and
 * signature on the manager and sends them to EaTransactionManager through transactionHandler.
 */
package jp.co.bririnix.billing.v3;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;

import jp.co.bririnix.debug.DebugLog;
import jp.co.bririnix.ea.EaTransactionManager;

final class PurchaseFinishedListener implements
		IabHelper.OnIabPurchaseFinishedListener {

	private BillingManager manager = null;
	
	PurchaseFinishedListener(BillingManager manager) {
		this.manager = manager;
	}
	
	@Override
	public final void a(IabResult result, Purchase purchase) {

		DebugLog.d(BillingManager.TAG, "Purchase finished: " + result + ", purchase: " + purchase);
		
        // If the helper has been cleared, the method returns without showing any dialog.
        if (manager.helper == null) return;

        String title = null;
        String message = null;
        int resultCode = 0;
        
		if (result.d()) {
			DebugLog.d(BillingManager.TAG, "failure code - " + result.a());
			switch (result.a()) {
				// Result code 2 lets the caller tell a cancel from other failures, which keep code
				// 0.
				case -1005: // ユーザーによるキャンセル
			        title = "キャンセル";
					message = "ポイント追加をキャンセルしました";
					resultCode = 2;
					break;

				default: 
					title = "購入失敗";
					message = "購入に失敗しました\n時間をおいて、再度購入をお試しください";
			}
		}
		else if (!manager.isPendingPurchase(purchase)) {
		    title = "エラー";
			message = "アイテムが不正です";
		}
		
		// title is non-null exactly when one of the error branches above ran.
		if (title != null) {
			manager.showResultDialog(title, message, resultCode);
		}
		else {
			manager.purchaseData = new String(purchase.e());
			manager.dataSignature = new String(purchase.f());
			EaTransactionManager eatm = EaTransactionManager.GetInstance();
			eatm.SetHander(manager.transactionHandler);
			eatm.SetSessionId(manager.sessionId);
			eatm.SetTarget(manager.target);
			eatm.StartV3(manager.purchaseData, manager.dataSignature);
			manager.currentPurchase = purchase;
		}
	}
};
