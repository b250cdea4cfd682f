package jp.co.bririnix.ea;

import android.os.Handler;

import com.unity3d.player.UnityPlayer;

import jp.co.bririnix.net.HttpTask;

/**
 * ゲームサーバの課金API呼び出し<p>
 * Each call POSTs to http://{SystemInfo.GetDebugDomain()}{path} with the session id as its
 * header and the target as a parameter; the handler set by SetHander gets 1 (response in
 * GetResponse) or 0 (error message in GetResponse).
 */
public class EaTransactionManager {

	/** 最後のレスポンス (EaHttpHandler が書き込む) */
	static String response = null;

	private static EaTransactionManager instance = null;

	private Handler handler = null;
	private String sessionId = null;
	private int target = 0;

	public static EaTransactionManager GetInstance() {
		if (instance == null) {
			instance = new EaTransactionManager();
		}
		return instance;
	}

	public String GetResponse() {
		return response;
	}

	public void SetHander(Handler handler) {
		this.handler = handler;
	}

	public void SetSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void SetTarget(int target) {
		this.target = target;
	}

	/** ノンス (paymentId) を取得する */
	public void RequestNonceV3(String productId) {
		post("/api/payment/nonce", "productId", productId);
	}

	/** 購入したアイテムを反映する */
	public void StartV3(String purchaseData, String signature) {
		post("/api/payment/transaction", "purchaseData", purchaseData, "signature", signature);
	}

	/** 未処理の購入を反映する */
	public void restoreV3(String purchaseData, String signature) {
		post("/api/payment/restore", "purchaseData", purchaseData, "signature", signature);
	}

	private void post(String path, String... params) {
		EaHttpHandler httpHandler = new EaHttpHandler();
		httpHandler.setHandler(handler);

		HttpTask task = new HttpTask(UnityPlayer.currentActivity,
				"http://" + SystemInfo.GetDebugDomain() + path, httpHandler, false);
		if (sessionId != null) {
			task.setSessionID(sessionId);
		}
		task.addPostParam("target", String.valueOf(target));
		for (int i = 0; i < params.length; i += 2) {
			task.addPostParam(params[i], params[i + 1]);
		}
		task.execute();
	}
}
