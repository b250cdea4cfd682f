/*
 * Handles GCM callbacks and passes them on to a Unity object. Registration ids are forwarded as
 * they are. A push message is Base64-decoded, parsed as JSON and forwarded to Unity; when its text
 * is non-empty it is also posted as a notification, and tapping that notification opens the game
 * activity with the push id attached. Every Unity call goes through sendToUnity, which targets the
 * object name stored by TestGCMNotification.Initialize, so Initialize must run first.
 */
package jp.co.bririnix.ea001.test;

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

public class TestGCMIntentService extends GCMBaseIntentService {

	/**
	 * Event codes accepted by sendToUnity; each one maps to the Unity method name declared below
	 * it, in the same order.
	 */
	public final static int UNITY_FUNC_TYPE_REGISTERED = 0;
	public final static int UNITY_FUNC_TYPE_UNREGISTERED = 1;
	public final static int UNITY_FUNC_TYPE_RECEIVE_MESSAGE = 2;
	public final static int UNITY_FUNC_TYPE_RECEIVE_ERROR = 3;
	public final static String UNITY_FUNC_NAME_REGISTERED = "registered";
	public final static String UNITY_FUNC_NAME_UNREGISTERED = "unregistered";
	public final static String UNITY_FUNC_NAME_RECEIVE_MESSAGE = "receiveMessage";
	public final static String UNITY_FUNC_NAME_RECEIVE_ERROR = "receiveError";
	
	public TestGCMIntentService() {
		super(TestGCMUtility.SENDER_ID);
	}

	/**
	 * Codes 0-3 pick a Unity method name; any other code leaves the name empty and nothing is
	 * sent. For example, type 2 sends the text to receiveMessage.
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
			UnityPlayer.UnitySendMessage(TestGCMNotification.unityObjectName, funcName, message);
		}
	}
	
	@Override
	protected void onError(Context context, String errorId) {
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// The payload arrives as Base64 text in the "message" extra, and its decoded bytes are
		// JSON with noticeMessage and pushId fields.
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
			// A decode or parse failure that throws IOException leaves the text empty, so Unity
			// gets an empty message and no notification is posted.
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
		
		if (text.length() > 0) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// Setting Small Icon
			int small_icon = getResources().getIdentifier("icon_notification", "drawable", TestGCMUtility.PACKAGE_NAME);
			int large_icon = getResources().getIdentifier("icon_notification_l", "drawable", TestGCMUtility.PACKAGE_NAME);

			int notification_icon = small_icon;
			// From Lollipop on, the system draws the small icon from its alpha channel only, so a
			// separate alpha drawable is used there.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				notification_icon = context.getResources().getIdentifier("icon_notification_alpha", "drawable", TestGCMUtility.PACKAGE_NAME);
			}

			// Setting PendinIntent for notification bar
			Intent launchIntent = new Intent().setClassName(TestGCMUtility.PACKAGE_NAME, TestGCMUtility.ACTIVITY_NAME);
			// TestGCMNotification.Initialize reads this extra back from the launch intent when the
			// app is opened through the notification.
			launchIntent.putExtra(TestGCMUtility.KEY_PUSH_ID, pushId);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras, so the notification always carries the newest push id.
			PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Setting large icon
			Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), large_icon);

			// Notification Builder
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());

			builder.setContentIntent(contentIntent);
			String appName = TestGCMUtility.APPLICATION_NAME;
			builder.setTicker(appName + "から通知情報が届きました");
		    builder.setSmallIcon(notification_icon);
		    builder.setContentTitle(appName);
		    builder.setContentText(text);
	    	builder.setLargeIcon(largeIcon);
		    builder.setWhen(System.currentTimeMillis());
		    builder.setAutoCancel(true);

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				builder.setColor(0xFF6532FF);
			}

			// Because the id is fixed, a new message replaces the previous notification instead of
			// adding another.
			manager.notify(TestGCMUtility.NOTIFICATION_ID, builder.build());
		}
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		try
		{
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
