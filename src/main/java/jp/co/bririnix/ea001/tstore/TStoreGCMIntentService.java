/*
 * Handles GCM callbacks for the TStore build and passes them on to a Unity object. Registration
 * ids are forwarded as they are. Push messages are Base64-decoded, parsed as JSON and forwarded to
 * Unity; when the text is non-empty they are also posted through the older Notification API, and a
 * tap relaunches the game activity with the push id.
 */
package jp.co.bririnix.ea001.tstore;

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

public class TStoreGCMIntentService extends GCMBaseIntentService {

	public final static int UNITY_FUNC_TYPE_REGISTERED = 0;
	public final static int UNITY_FUNC_TYPE_UNREGISTERED = 1;
	public final static int UNITY_FUNC_TYPE_RECEIVE_MESSAGE = 2;
	public final static int UNITY_FUNC_TYPE_RECEIVE_ERROR = 3;
	public final static String UNITY_FUNC_NAME_REGISTERED = "registered";
	public final static String UNITY_FUNC_NAME_UNREGISTERED = "unregistered";
	public final static String UNITY_FUNC_NAME_RECEIVE_MESSAGE = "receiveMessage";
	public final static String UNITY_FUNC_NAME_RECEIVE_ERROR = "receiveError";
	
	public TStoreGCMIntentService() {
		super(TStoreGCMUtility.SENDER_ID);
	}

	/**
	 * Uses the same mapping as the other service: codes 0-3 pick a Unity method and any other code
	 * sends nothing. The target object is the name stored by TStoreGCMNotification.Initialize.
	 */
	private static void sendToUnity(int type, String message) {

		String funcName = "";
		
		switch(type) {
		case UNITY_FUNC_TYPE_REGISTERED:
			funcName = UNITY_FUNC_NAME_REGISTERED;
			break;
		case UNITY_FUNC_TYPE_UNREGISTERED:
			funcName = UNITY_FUNC_NAME_UNREGISTERED;
			break;
		case UNITY_FUNC_TYPE_RECEIVE_MESSAGE:
			funcName = UNITY_FUNC_NAME_RECEIVE_MESSAGE;
			break;
		case UNITY_FUNC_TYPE_RECEIVE_ERROR:
			funcName = UNITY_FUNC_NAME_RECEIVE_ERROR;
			break;
		}
		
		if(!funcName.equals(""))
		{
			UnityPlayer.UnitySendMessage(TStoreGCMNotification.unityObjectName, funcName, message);
		}
	}
	
	@Override
	protected void onError(Context context, String errorId) {
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// The "message" extra holds Base64 text whose decoded bytes are JSON with noticeMessage
		// and pushId fields; an IOException leaves the text empty.
		String base64Value = intent.getStringExtra("message");
		//BASE64をデコードしたデータからJson形式の文字列を作成する。
		String text = "";
		String pushId = "";
		
		try
		{
			byte[] bytes = Base64Decoder.decode(base64Value);
			String temp = new String(bytes);

			JsonStringReader jsonReader = new JsonStringReader(temp);
			text = jsonReader.getValue("noticeMessage");
			pushId = jsonReader.getValue("pushId");
		}
		catch(IOException ex)
		{
			text = "";
		}
		
		try
		{
			sendToUnity(UNITY_FUNC_TYPE_RECEIVE_MESSAGE, text);
		}
		catch(UnsatisfiedLinkError linkError)
		{
			//ネイティブメソッドを発行しなかった場合、この例外が発生する可能性有り。
		}
		

		// Unity hears of every message, but only messages with text are posted as notifications.
		if (text.length() > 0) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			int icon = getResources().getIdentifier("icon_notification", "drawable", TStoreGCMUtility.PACKAGE_NAME);
			String tickerText = TStoreGCMUtility.RECEVED_MESSAGE;
			@SuppressWarnings("deprecation")
			Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());

			Intent launchIntent = new Intent().setClassName(TStoreGCMUtility.PACKAGE_NAME, TStoreGCMUtility.ACTIVITY_NAME);

			// 標準ランチャーモード用のIntent
			launchIntent.setAction(Intent.ACTION_MAIN);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// CLEAR_TOP with SINGLE_TOP brings an existing activity instance forward and delivers
			// the intent to it, rather than stacking a new one.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// ランチャモード用のIntentここまで

			launchIntent.putExtra(TStoreGCMUtility.KEY_PUSH_ID, pushId);

			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
			// extras, so a tap delivers the newest push id.
			PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, launchIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			CharSequence contentTitle = TStoreGCMUtility.APPLICATION_NAME;
			CharSequence contentText = text;
			notification.setLatestEventInfo(context.getApplicationContext(), contentTitle, contentText, contentIntent);
			// The assignment replaces any other flags; auto-cancel removes the notification once
			// it is tapped.
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			// The fixed id makes each new message replace the previous notification.
			manager.notify(TStoreGCMUtility.NOTIFICATION_ID, notification);
		}
	}
	

	@Override
	protected void onRegistered(Context context, String registrationId) {
		try
		{
			// This is how the id requested by Initialize reaches Unity once registration
			// completes.
			sendToUnity(UNITY_FUNC_TYPE_REGISTERED, registrationId);
		}
		catch(UnsatisfiedLinkError linkError)
		{
			//ネイティブメソッドを発行しなかった場合、この例外が発生する可能性有り。
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		try
		{
			sendToUnity(UNITY_FUNC_TYPE_UNREGISTERED, registrationId);
		}
		catch(UnsatisfiedLinkError linkError)
		{
			//ネイティブメソッドを発行しなかった場合、この例外が発生する可能性有り。
		}
	}


}
