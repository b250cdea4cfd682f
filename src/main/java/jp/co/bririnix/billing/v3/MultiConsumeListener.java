/*
 * Reports the end of the multi-purchase consume: it clears restoredPurchases and currentPurchase,
 * then shows success with code 1 or failure with code 0.
 */
package jp.co.bririnix.billing.v3;

final class MultiConsumeListener implements
		BillingManager.OnAppFinishedConsumeMultiListener {

	private BillingManager manager = null;

	MultiConsumeListener(BillingManager manager) {
		this.manager = manager;
	}
	
	@Override
	public final void onFinished(boolean success) {
		
		manager.restoredPurchases = null;
		
		String title = "ポイント追加失敗";
		String message = "ポイント追加通信に失敗しました";
		int resultCode = 0;
		
		if (success) {
			title = "ポイント追加成功";
			message = "未処理の決済を反映しました";
			resultCode = 1;
		}
		manager.currentPurchase = null;
		manager.showResultDialog(title, message, resultCode);
	}

};
