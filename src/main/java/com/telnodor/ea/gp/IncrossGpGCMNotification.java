/*
 * Holds the Unity-facing GCM state. Initialize, called with a Unity object name, stores this
 * object as the static instance and that name for the intent service. It registers the device with
 * GCM when no id is stored yet, and captures any push id from the intent that launched the
 * activity. HasPushID, GetPushID and ClearPushID then let Unity read that id and consume it.
 */
package com.telnodor.ea.gp;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

public class IncrossGpGCMNotification
{
	private static IncrossGpGCMNotification instance = null;
	public static String unityObjectName = null;

	public String pushId = null;

	public static IncrossGpGCMNotification GetInstance()
	{
		return instance;
	}

	private String registrationId = "";		/// GCMの登録ID

	/**
	* コンストラクタ
	*/
	public IncrossGpGCMNotification()
	{
	}

	/**
	* 初期化
	*
	* @param objectName Unity上のオブジェクト名
	*/
	public String Initialize(String objectName)
	{
		/// 自分のインスタンスをセット
		instance = this;
		unityObjectName = objectName;

		/// Unityのアクティビティを取得しておく
		Activity mainActivity = UnityPlayer.currentActivity;

		/// GCMの登録作業を行う
		try
		{
			/// GCM通知が使用可能か否かのチェック
			/// エラーする場合は例外が発生するのでなにもしない 
			GCMRegistrar.checkDevice(mainActivity);
			GCMRegistrar.checkManifest(mainActivity);

			/// GCMサーバーへの登録を行う
			this.registrationId = GCMRegistrar.getRegistrationId(mainActivity);
			// An empty id means the device is not registered yet. register works asynchronously,
			// so this call returns empty and the id reaches Unity later through the service's
			// registered callback.
			if ( this.registrationId.equals(""))
			{
				GCMRegistrar.register(mainActivity, IncrossGpGCMUtility.SENDER_ID);
			}
		}
		catch (Exception e)
		{
		}

		/// 通知バーをタップしたならそのAndroidプッシュ通知IDを保持する
		Intent activity_intent = mainActivity.getIntent();
		this.pushId = activity_intent.getStringExtra( IncrossGpGCMUtility.KEY_PUSH_ID );

		/// RegistrationIDを返す
		return this.registrationId;
	}

	/**
	* Unity側から自分のインスタンスを通じて通知バーからタップしたかどうかを取得する
	*/
	public boolean HasPushID()
	{
		if ( this.pushId == null )
		{
			return false;
		}

		return true;
	}

	/**
	* プッシュを開封したPUSH_IDを返す
	* 必ずHasPushID()の後に呼び出すなりするとよい
	*/
	public String GetPushID()
	{
		return this.pushId;
	}

	/**
	* Unityからの呼び出しを受けてプッシュを開封したPushIDを削除する
	*/
	public void ClearPushID()
	{
		this.pushId = null;
	}

	/**
	* 通知バーをタップしたならそのAndroidプッシュ通知IDをセット
	*
	* @param push_id AndroidプッシュのID
	*/
	public void SetPushID( String push_id )
	{
		this.pushId = push_id;
	}
}
