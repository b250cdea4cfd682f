/*
 * Results from started activities go to BillingManager first. UnityPlayerActivity handles a result
 * only when handleActivityResult returns false for it.
 */
package jp.co.bririnix.ea;

import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

import jp.co.bririnix.billing.v3.BillingManager;

/**
 * 各ストアの Activity の基底クラス. 購入画面の結果を BillingManager に渡します.
 */
public class CustomUnityPlayerActivity extends UnityPlayerActivity {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!BillingManager.GetInstance().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
