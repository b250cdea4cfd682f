/*
 * Receives GCM push events and passes them on to Unity and to the status bar. The GCM library
 * calls the overridden hooks, and each one forwards its data through sendUnityMessage to the Unity
 * object whose name AuGCMNotification.Initialize stored, so Initialize has to run before those
 * calls can reach a named object. An incoming message is decoded and, when it carries text, is
 * also shown as a notification. Tapping that notification opens the activity with the push id as
 * an extra, and Initialize reads it back from there.
 */
package jp.co.bririnix.ea001.au.pass;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

import jp.co.bririnix.common.util.codec.Base64Decoder;
import jp.co.bririnix.json.JsonStringReader;

public class AuGCMIntentService extends GCMBaseIntentService {
	public static final int UNITY_FUNC_TYPE_REGISTERED = 0;
	public static final int UNITY_FUNC_TYPE_UNREGISTERED = 1;
	public static final int UNITY_FUNC_TYPE_RECEIVE_MESSAGE = 2;
	public static final int UNITY_FUNC_TYPE_RECEIVE_ERROR = 3;
	public static final String UNITY_FUNC_NAME_REGISTERED = "registered";
	public static final String UNITY_FUNC_NAME_UNREGISTERED = "unregistered";
	public static final String UNITY_FUNC_NAME_RECEIVE_MESSAGE = "receiveMessage";
	public static final String UNITY_FUNC_NAME_RECEIVE_ERROR = "receiveError";

	public AuGCMIntentService() {
		// インテントのコンストラクタ
		super(AuGCMUtility.SENDER_ID);
	}

	// Unityのメソッドを呼び出す
	private static void sendUnityMessage(int type, String message) {
		// The type code is mapped to a Unity method name, and an unknown code leaves the name
		// empty so no call is made; for example, type 5 sends nothing.
		String func_name = "";
		switch(type) {
		case UNITY_FUNC_TYPE_REGISTERED:
			func_name = UNITY_FUNC_NAME_REGISTERED;
			break;
		case UNITY_FUNC_TYPE_UNREGISTERED:
			func_name = UNITY_FUNC_NAME_UNREGISTERED;
			break;
		case UNITY_FUNC_TYPE_RECEIVE_MESSAGE:
			func_name = UNITY_FUNC_NAME_RECEIVE_MESSAGE;
			break;
		case UNITY_FUNC_TYPE_RECEIVE_ERROR:
			func_name = UNITY_FUNC_NAME_RECEIVE_ERROR;
			break;
		default:
			func_name = "";
			break;
		}
		if(!func_name.equals("")) {
			// Unityのメソッド呼び出し
			UnityPlayer.UnitySendMessage(AuGCMNotification.unityObjectName, func_name, message);
		}
	}

	@Override
	protected void onError(Context context, String error) {
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String msg = intent.getStringExtra("message");

		// pushIdとnoticeMessageの抽出
		String message = "";
		String pushId = "";
		try {
			// The message extra holds Base64 text of a JSON object with noticeMessage and pushId,
			// and the decoded bytes become a String in the platform default charset.
			byte[] byte_data = Base64Decoder.decode(msg);
			String jsonStr = new String(byte_data);
			JsonStringReader r = new JsonStringReader(jsonStr);
			message = r.getValue("noticeMessage");
			pushId = r.getValue("pushId");
		}
		catch(IOException e) {
			// Any IOException empties message, so Unity still gets an empty receiveMessage but the
			// notification below is skipped.
			message = "";
		}

		// 受信メッセージをUnityへ送る
		try {
			// UnitySendMessage is a native call; if its native code is not loaded, the
			// UnsatisfiedLinkError is swallowed so that the notification is still posted.
			sendUnityMessage(UNITY_FUNC_TYPE_RECEIVE_MESSAGE, message);
		}
		catch(UnsatisfiedLinkError e) {
			// pass
		}

		if(message.length() > 0) {
			// ステータスバーに通知
			NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// getIdentifier finds drawables by name at run time and returns 0 when none exists.
			int icon_id = getResources().getIdentifier("icon_notification", "drawable", AuGCMUtility.PACKAGE_NAME);
			int large_icon_id = getResources().getIdentifier("icon_notification_l", "drawable", AuGCMUtility.PACKAGE_NAME);

			Intent notification_intent = (new Intent()).setClassName(AuGCMUtility.PACKAGE_NAME, AuGCMUtility.ACTIVITY_NAME);
			notification_intent.putExtra(AuGCMUtility.KEY_PUSH_ID, pushId);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras, so a tap opens the activity with the latest push id.
			PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, notification_intent, PendingIntent.FLAG_UPDATE_CURRENT);

			Bitmap large_icon = BitmapFactory.decodeResource(getResources(), large_icon_id);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
			builder.setContentIntent(contentIntent);
			builder.setTicker(AuGCMUtility.APPLICATION_NAME + "から通知情報が届きました");
			builder.setSmallIcon(icon_id);
			builder.setContentTitle(AuGCMUtility.APPLICATION_NAME);
			builder.setContentText(message);
			builder.setLargeIcon(large_icon);
			builder.setWhen(System.currentTimeMillis());
			// The notification is removed once it is tapped.
			builder.setAutoCancel(true);

			// Because the id is fixed, each new push replaces the previous notification instead of
			// stacking.
			nm.notify(AuGCMUtility.NOTIFICATION_ID, builder.build());
		}
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		try {
			// The registration id is only handed to Unity's registered method and is not kept
			// here.
			sendUnityMessage(UNITY_FUNC_TYPE_REGISTERED, registrationId);
		}
		catch(UnsatisfiedLinkError e) {
			// pass
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		try {
			sendUnityMessage(UNITY_FUNC_TYPE_UNREGISTERED, registrationId);
		}
		catch(UnsatisfiedLinkError e) {
			// pass
		}
	}
}
