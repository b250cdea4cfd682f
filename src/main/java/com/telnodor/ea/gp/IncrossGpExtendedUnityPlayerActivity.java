/*
 * Incross Google Play activity: it sets its own connect app ID after the base onCreate, and on a
 * new intent it forwards any push_id to IncrossGpGCMNotification before the base class handles the
 * intent.
 */
package com.telnodor.ea.gp;

import android.content.Intent;
import android.os.Bundle;

import jp.co.bririnix.debug.DebugLog;
import jp.co.bririnix.ea.ExtendedUnityPlayerActivity;
import jp.co.bririnix.ea.SystemInfo;

/**
 * Incross Google Play 版の Activity. 通知の push_id は IncrossGpGCMNotification に渡します.
 */
public class IncrossGpExtendedUnityPlayerActivity extends ExtendedUnityPlayerActivity {

	static String logTag = "IncrossGpExtendedUnityPlayerActivity";

	@Override protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This must follow super.onCreate, which writes the paid Google Play ID; this later write
		// is the one that stays.
		SystemInfo.connectAppId = SystemInfo.CONNECT_APP_ID_INCROSS_GOOGLE_PLAY;
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		String pushId = intent.getStringExtra("push_id");
		DebugLog.d(logTag, "onNewIntent() pushid = " + pushId);
		IncrossGpGCMNotification info = IncrossGpGCMNotification.GetInstance();
		if ( pushId != null && info != null)
		{
			info.SetPushID(pushId);
		}
		// 基底クラスで push_id を削除する
		super.onNewIntent(intent);
	}
}
