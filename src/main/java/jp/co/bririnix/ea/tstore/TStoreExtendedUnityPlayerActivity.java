/*
 * T-Store activity: it sets its own connect app ID after the base onCreate, and on a new intent it
 * forwards any push_id to TStoreGCMNotification before the base class handles the intent.
 */
package jp.co.bririnix.ea.tstore;

import android.content.Intent;
import android.os.Bundle;

import jp.co.bririnix.debug.DebugLog;
import jp.co.bririnix.ea.ExtendedUnityPlayerActivity;
import jp.co.bririnix.ea.SystemInfo;
import jp.co.bririnix.ea001.tstore.TStoreGCMNotification;

/**
 * T-Store 版の Activity. 通知の push_id は TStoreGCMNotification に渡します.
 */
public class TStoreExtendedUnityPlayerActivity extends ExtendedUnityPlayerActivity {

	static String logTag = "TStoreExtendedUnityPlayerActivity";

	@Override protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This must follow super.onCreate, which writes the paid Google Play ID; this later write
		// is the one that stays.
		SystemInfo.connectAppId = SystemInfo.CONNECT_APP_ID_TSTORE;
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		String pushId = intent.getStringExtra("push_id");
		DebugLog.d(logTag, "onNewIntent() pushid = " + pushId);
		TStoreGCMNotification info = TStoreGCMNotification.GetInstance();
		// Nothing is stored unless there is both a push_id and an existing TStoreGCMNotification
		// instance.
		if ( pushId != null && info != null)
		{
			info.SetPushID(pushId);
		}
		// 基底クラスで push_id を削除する
		super.onNewIntent(intent);
	}
}
