/*
 * Reports the end of a single consume: success with code 1 or failure with code 0; unlike the
 * multi listener, it leaves currentPurchase set.
 */
package jp.co.bririnix.billing.v3;

final class SingleConsumeListener implements
		BillingManager.OnAppFinishedConsumeListener {

	private BillingManager manager = null;
	
	SingleConsumeListener(BillingManager manager) {
		this.manager = manager;
	}
	
	@Override
	public final void onFinished(boolean success) {
		
		String title = "ポイント追加失敗";
		String message = "ポイント追加通信に失敗しました";
		int resultCode = 0;
		
		if (success) {
			title = "ポイント追加成功";
			message = "ポイントが追加されました";
			resultCode = 1;
		}
		manager.showResultDialog(title, message, resultCode);
	}

};
