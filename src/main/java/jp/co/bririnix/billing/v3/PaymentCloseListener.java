package jp.co.bririnix.billing.v3;

import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

import net.talveren.unitywebview.WebViewPlugin;

final class PaymentCloseListener implements
		DialogInterface.OnClickListener {

	private BillingManager manager = null;
	private int resultCode = 0;

	PaymentCloseListener(BillingManager manager, int resultCode) {
		this.manager = manager;
		this.resultCode = resultCode;
	}

	/**
	 * The dialog's OK ends the flow: another restore or startBilling may start, the loading
	 * indicator is closed and the game learns the result code.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		manager.busy = false;
		WebViewPlugin.CallCloseLoading();
		UnityPlayer.UnitySendMessage("BillingManager", "OnPaymentClosed", String.valueOf(resultCode));
	}
};
