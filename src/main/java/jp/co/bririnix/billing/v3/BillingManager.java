/*
 * Runs in-app purchases and restores through one shared instance, whose package-private state the
 * listener classes read and write directly. startBilling stores the item and session and asks
 * EaTransactionManager for a nonce; onNonceResult then passes productId and the returned paymentId
 * to the helper. PurchaseFinishedListener checks the outcome and sends the purchase data to
 * EaTransactionManager. restore queries inventory; QueryInventoryListener, requestRestorePurchase
 * and onTransactionResult then step through restoredPurchases one at a time, and the final step
 * passes the whole list back to the helper. Outcomes are reported through showResultDialog, and
 * busy stops a second flow from starting while one runs.
 */
package jp.co.bririnix.billing.v3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.Purchase;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import jp.co.bririnix.debug.DebugLog;
import jp.co.bririnix.ea.EaTransactionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager {

    public static final String TAG = "BillingManager";

    private static BillingManager instance = null;

  	private String publicKey = null;
	
	IabHelper 
	helper = null;
	
	/**
	 * Set to true when restore or startBilling starts a flow; while it is true, both return false.
	 */
	boolean			busy = false;

	String			paymentId;
	String			productId = null;
	String			sessionId = null;
	List<Purchase>	restoredPurchases;
	List<Purchase>	consumeQueue;
	/**
	 * Index into restoredPurchases of the purchase whose server request is currently in flight.
	 */
	int				restoreIndex;
	Purchase		currentPurchase;
	String			purchaseData;
	String			dataSignature;
	/**
	 * Passed unchanged to EaTransactionManager.SetTarget on each request.
	 */
	int				target;
    /**
     * These are assigned in onTransactionResult just before the matching consume call on the
     * helper.
     */
    OnAppFinishedConsumeListener 		singleConsumeListener = null;
    OnAppFinishedConsumeMultiListener multiConsumeListener = null;
	
    private IabHelper.QueryInventoryFinishedListener
    inventoryListener = new QueryInventoryListener(this);
	
    IabHelper.OnIabPurchaseFinishedListener
    purchaseListener = new PurchaseFinishedListener(this);

    IabHelper.OnConsumeFinishedListener
    consumeListener = new ConsumeFinishedListener(this);
    
    IabHelper.OnConsumeMultiFinishedListener
    consumeMultiListener = new ConsumeMultiFinishedListener(this);

	/**
	 * Captured once, when the single instance is built, so it stays the activity that was current
	 * at the first GetInstance call.
	 */
	Activity 	activity = UnityPlayer.currentActivity;
	private Handler 	nonceHandler;
	Handler 	transactionHandler;
	private Handler restoreHandler;

	/**
	 * 単一アイテムの消費完了通知
	 */
	public interface OnAppFinishedConsumeListener {

		public void onFinished(boolean success);

	}

	/**
	 * 複数アイテムの消費完了通知
	 */
	public interface OnAppFinishedConsumeMultiListener {

		public void onFinished(boolean success);

	}
	
	/**
	 * Creation is lazy and unsynchronized, so the first call must not race with a call from
	 * another thread.
	 */
	public static BillingManager GetInstance() {
		if (instance == null) {
			instance = new BillingManager();
		}
		return instance;
	}
	
	/**
	 * currentPurchase, target and busy are not reset here. Clearing restoredPurchases is what lets
	 * onTransactionResult tell a single purchase from a restore.
	 */
	private void resetState() {
		paymentId = null;
		purchaseData = null;
		dataSignature = null;
		productId = null;
		sessionId = null;
		restoreIndex = 0;
		restoredPurchases = null;
	}
	
	final void showResultDialog(String title, String msg, int resultCode) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(msg);
		
		// The result code goes to the button's listener: the listeners here use 1 for success, 0
		// for failure, 2 for cancel and -1 for nothing to restore.
		builder.setPositiveButton(" O K ", new PaymentCloseListener(this, resultCode));
		builder.show();
	}

	// ノンス取得APIの結果を受けて購入フローを開始する
	final void onNonceResult(Message msg) {

		String response = EaTransactionManager.GetInstance().GetResponse();
		DebugLog.d(TAG, "NonceAPI Result [" + msg.what + "]: " + response);

		// Only msg.what 1 with respondFlag "1" continues; any other reply ends here without a
		// dialog.
		if (msg.what == 1) {
			try {
				JSONObject json = new JSONObject(response);
				if (json.getString("respondFlag").equals("1")) {
					paymentId = json.getString("paymentId");
					// paymentId is kept so that isPendingPurchase can later check that the
					// returned purchase belongs to this request.
					helper.a(activity, productId, "inapp", 10001, purchaseListener, paymentId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Data and signature are sent through restoreHandler; currentPurchase is recorded so that the
	 * reply can be tied to this purchase.
	 */
	final void requestRestorePurchase(Purchase purchase) {
		
		purchaseData = new String(purchase.e());
		dataSignature = new String(purchase.f());
		
		EaTransactionManager manager = EaTransactionManager.GetInstance();
		manager.SetHander(restoreHandler);
		manager.SetSessionId(sessionId);
		manager.SetTarget(target);
		manager.restoreV3(purchaseData, dataSignature);
		
		currentPurchase = purchase;
	}

	// トランザクションAPIの結果を受けて次の復元または消費を行う
	final void onTransactionResult(Message msg) {

		String response = EaTransactionManager.GetInstance().GetResponse();
		DebugLog.d(TAG, "TrasactionAPI Result [" + msg.what + "]: " + response);

		String title = "ポイント追加失敗";
		String message = "ポイント追加通信に失敗しました";

		// The failure text is the default. Case -1 replaces it, and only case 1 with respondFlag
		// "1" returns early; every other path shows a dialog with code 0.
		switch (msg.what) {
			case -1:
				title = "失敗";
				message = "アプリ内課金に対応していません";
				break;

			case 1:
				try {
					if (new JSONObject(response).getString("respondFlag").equals("1")) {
						// A non-null list means a restore is running. With three purchases: the
						// replies move the index to 1 and 2, requesting each next purchase; after
						// the third reply the index is 3, which is not less than 3, so the whole
						// list goes to the consume call.
						if (restoredPurchases != null) {
							restoreIndex++;
							if (restoreIndex < restoredPurchases.size()) {
								DebugLog.d(TAG, "start requestNextRestorePurchase");
								requestRestorePurchase(restoredPurchases.get(restoreIndex));
							}
							else {
								multiConsumeListener = new MultiConsumeListener(this);
								helper.a(restoredPurchases, consumeMultiListener);
							}
							return;
						}
						// A single purchase: only currentPurchase is consumed.
						singleConsumeListener = new SingleConsumeListener(this);
						helper.a(currentPurchase, consumeListener);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
		}
		showResultDialog(title, message, 0);
	}
	
	/**
	 * Returns true only for a non-null purchase whose c() equals the paymentId from the nonce
	 * reply; a null purchase or a null value gives false.
	 */
	final boolean isPendingPurchase(Purchase purchase) {
		
		if (purchase != null) {
			String itemId = purchase.c();
			if (itemId != null) {
				return itemId.equals(paymentId);
			}
		}
		return false;
	}

	/**
	 * Returns false until initilalize has created the helper.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (helper != null) {
			return helper.a(requestCode, resultCode, data);
		}
		return false;
	}

	/**
	 * The three handlers are assigned before the setup listener is registered.
	 */
	public void initilalize (String key) {
		publicKey = key;
		helper = new IabHelper(activity, publicKey);
		helper.a(false);
		
		nonceHandler = new PurchaseMessageHandler(this);
		transactionHandler = new RestoreMessageHandler(this);
		restoreHandler = new RetryMessageHandler(this);
		helper.a(new SetupFinishedListener(this));
	}
	
    /**
     * resetState runs even when the method goes on to return false because there is no helper.
     */
    public boolean restore(String $sessionId, int $target) {
 
    	if (busy) return false;
    	
    	resetState();
	    sessionId = $sessionId;
	    target = $target;
	    
	    if (helper != null) {
			helper.a(inventoryListener);
			busy = true;
			return true;
	    }
 	    return false;
    }
    
	/**
	 * The helper is not checked here, and busy becomes true even before the nonce reply arrives.
	 */
	public boolean startBilling(String itemId, String $sessionId, int $target) {

		if (busy) return false;
		
		resetState();
	    productId = itemId;
	    sessionId = $sessionId;
	    target = $target;
		
		EaTransactionManager manager = EaTransactionManager.GetInstance();
		manager.SetHander(nonceHandler);
		manager.SetSessionId(sessionId);
		manager.SetTarget(target);
		manager.RequestNonceV3(productId);
		
		busy = true;
		return true;
	}
}
