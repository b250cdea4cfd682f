/*
 * Receives GCM callbacks and forwards each one to a Unity object by method name. For a push
 * message it also posts a status-bar notification. A message is Base64-decoded and read as JSON
 * for its notice text and push id. The text goes to Unity and into the notification. Tapping the
 * notification launches the configured activity with the push id as an extra, which
 * IncrossGpGCMNotification.Initialize reads back. The Unity object name is the static field that
 * Initialize sets, so Initialize must have run for callbacks to reach Unity.
 */
package com.telnodor.ea.gp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

import jp.co.bririnix.common.util.codec.Base64Decoder;
import jp.co.bririnix.json.JsonStringReader;

public class IncrossGpGCMIntentService extends GCMBaseIntentService
{
	public static final int UNITY_FUNC_TYPE_REGISTERED = 0;			/// プッシュ通知を受け付け可能になった
	public static final int UNITY_FUNC_TYPE_UNREGISTERED = 1;			/// プッシュ通知を受け付け不可能になった
	public static final int UNITY_FUNC_TYPE_RECEIVE_MESSAGE = 2;		/// プッシュメッセージを受け取った
	public static final int UNITY_FUNC_TYPE_RECEIVE_ERROR = 3;			/// エラーが発生

	public static final String UNITY_FUNC_NAME_REGISTERED = "registered";
	public static final String UNITY_FUNC_NAME_UNREGISTERED = "unregistered";
	public static final String UNITY_FUNC_NAME_RECEIVE_MESSAGE = "receiveMessage";
	public static final String UNITY_FUNC_NAME_RECEIVE_ERROR = "receiveError";

	/**
	* コンストラクタ
	*/
	public IncrossGpGCMIntentService()
	{
		// Same sender id that IncrossGpGCMNotification registers with.
		super(IncrossGpGCMUtility.SENDER_ID);
	}

	/**
	* クライアントアプリケーションの登録情報がGCMサーバーに送信されると
	* このメソッドが実行される
	*
	* @param context Context
	* @param registrationId 登録ID
	*/
	@Override
	protected void onRegistered(Context context, String registrationId)
	{
		// An UnsatisfiedLinkError from the Unity native call is swallowed, so the callback is
		// dropped instead of crashing the service.
		try
		{
			sendUnityMessage(this.UNITY_FUNC_TYPE_REGISTERED, registrationId);
		}
		catch (UnsatisfiedLinkError e)
		{
		}
	}

	/**
	* クライアントアプリケーションの登録抹消をGCMサーバーに送信したあとに
	* このメソッドが実行される
	*
	* @param context Context
	* @param registrationId 登録ID
	*/
	@Override
	protected void onUnregistered(Context context, String registrationId)
	{
		try
		{
			sendUnityMessage(this.UNITY_FUNC_TYPE_UNREGISTERED, registrationId);
		}
		catch (UnsatisfiedLinkError e)
		{
		}
	}

	/**
	* GCMサーバーからブロードキャストによる通知が来たときに実行される
	*
	* @param context Context
	* @param intent ブロードキャストのIntent
	*/
	@Override
	protected void onMessage(Context context, Intent intent)
	{
		String base64_data = intent.getStringExtra("message");
		String message = "";
		String push_id = "";

		try
		{
			// new String turns the decoded bytes into text with the platform default charset.
			String decode_data = new String(Base64Decoder.decode(base64_data));

			JsonStringReader json_reader = new JsonStringReader(decode_data);
			message = json_reader.getValue("noticeMessage");
			push_id = json_reader.getValue("pushId");
		}
		catch (IOException exp)
		{
			// On a read failure the message becomes empty, which makes the method return before
			// posting a notification.
			message = "";
		}

		/// コールバック関数の呼び出し
		try
		{
			// Unity is sent every message, empty ones included, because this call comes before the
			// empty check.
			sendUnityMessage(this.UNITY_FUNC_TYPE_RECEIVE_MESSAGE, message);
		}
		catch (UnsatisfiedLinkError e)
		{
		}

		/// 取得したメッセージが空の場合は通知をしない
		if (message.length() <= 0)
		{
			return;
		}

		/// デバイス上に表示される通知メッセージの表示処理
		NotificationManager notification_manager = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);

		// getIdentifier returns 0 when the package has no drawable named icon_notification.
		int iconId = this.getResources().getIdentifier("icon_notification", "drawable", IncrossGpGCMUtility.PACKAGE_NAME );

		Notification notification = new Notification(
			iconId,
			IncrossGpGCMUtility.RECEVED_MESSAGE,
			System.currentTimeMillis()
		);

		/// 押下した際に起動するActivityの指定
		Intent in = new Intent()
			.setClassName(IncrossGpGCMUtility.PACKAGE_NAME, IncrossGpGCMUtility.ACTIVITY_NAME);
		in.setAction(Intent.ACTION_MAIN);
		in.addCategory(Intent.CATEGORY_LAUNCHER);
		// CLEAR_TOP together with SINGLE_TOP reuses a running instance of the activity and
		// delivers this intent to it instead of starting a new one.
		in.addFlags(
			Intent.FLAG_ACTIVITY_SINGLE_TOP |
			Intent.FLAG_ACTIVITY_CLEAR_TOP
		);

		/// PUSH_IDを受け取るようにする
		in.putExtra(IncrossGpGCMUtility.KEY_PUSH_ID, push_id);

		// Request code 0 and an equal intent make every push share one PendingIntent, and
		// FLAG_UPDATE_CURRENT swaps in this push's push_id extra.
		PendingIntent contentIntent = PendingIntent.getActivity(
			context.getApplicationContext(),
			0,
			in,
			PendingIntent.FLAG_UPDATE_CURRENT
		);

		/// デバイス上のステータスバーに表示されるメッセージの内容とステータスバーの動作を設定
		notification.setLatestEventInfo(
			context.getApplicationContext(),
			IncrossGpGCMUtility.APPLICATION_NAME,
			message,
			contentIntent
		);

		/// タップされたらステータスバーから自動で削除する
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		/// 通知する
		notification_manager.notify( IncrossGpGCMUtility.NOTIFICATION_ID, notification );
	}

	/**
	* GCMサーバーからエラー通知が来た時に実行される
	*
	* @param context Context
	* @param errorId エラーID
	*/
	@Override
	protected void onError(Context context, String errorId)
	{
	}

	/**
	* UnitySendMessageを呼び出す
	*
	* @param type 種別
	* @param param セットするパラメータ
	*/
	private static void sendUnityMessage(int type, String param)
	{
		String funcName = "";
		
		// An unknown type leaves funcName empty, so nothing is sent to Unity.
		switch (type)
		{
			case IncrossGpGCMIntentService.UNITY_FUNC_TYPE_REGISTERED:
				funcName = IncrossGpGCMIntentService.UNITY_FUNC_NAME_REGISTERED;
				break;

			case IncrossGpGCMIntentService.UNITY_FUNC_TYPE_UNREGISTERED:
				funcName = IncrossGpGCMIntentService.UNITY_FUNC_NAME_UNREGISTERED;
				break;

			case IncrossGpGCMIntentService.UNITY_FUNC_TYPE_RECEIVE_MESSAGE:
				funcName = IncrossGpGCMIntentService.UNITY_FUNC_NAME_RECEIVE_MESSAGE;
				break;

			case IncrossGpGCMIntentService.UNITY_FUNC_TYPE_RECEIVE_ERROR:
				funcName = IncrossGpGCMIntentService.UNITY_FUNC_NAME_RECEIVE_ERROR;
				break;
		}

		if (funcName.equals("") == false)
		{
			// Calls the named method on the Unity GameObject named unityObjectName, passing param
			// as its one string argument.
			UnityPlayer.UnitySendMessage(IncrossGpGCMNotification.unityObjectName, funcName, param);
		}
	}
}
