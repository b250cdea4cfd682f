/*
 * Receives GCM callbacks and forwards them to Unity and to the notification tray. onMessage
 * decodes the message extra as Base64 JSON and passes its noticeMessage to Unity. When that
 * message is not empty, it also posts a notification whose tap opens the activity with the pushId.
 * onRegistered and onUnregistered forward the registration id to Unity, and sendToUnity maps each
 * type code to a method on the object named by GCMNotification.unityObjectName.
 */
package jp.co.bririnix.ea001;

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

/**
 * GCM関連のサービスを受ける
 */
public class GCMIntentService extends GCMBaseIntentService {

    //
    // 定数
    //

    // Unity側で実行する関数名
    public static final String UNITY_FUNC_NAME_REGISTERED = "registered";           // GCMへの登録が完了したことを通知
    public static final String UNITY_FUNC_NAME_UNREGISTERED = "unregistered";       // GCMへの登録が解除されたことを通知
    public static final String UNITY_FUNC_NAME_RECEIVE_MESSAGE = "receiveMessage";  // メッセージを受信したことを通知
    public static final String UNITY_FUNC_NAME_RECEIVE_ERROR = "receiveError";      // エラーを受信したことを通知

    // Unity側で実行する関数のタイプ
    public static final int UNITY_FUNC_TYPE_REGISTERED = 0;                         // 登録が完了したことを通知
    public static final int UNITY_FUNC_TYPE_UNREGISTERED = 1;                       // 登録が解除されたことを通知
    public static final int UNITY_FUNC_TYPE_RECEIVE_MESSAGE = 2;                    // メッセージを受信したことを通知
    public static final int UNITY_FUNC_TYPE_RECEIVE_ERROR = 3;                      // エラーを受信したことを通知


    /**
     * Constructor
     */
    public GCMIntentService() {
        // The same sender id that GCMNotification.Initialize registers with.
        super(GCMUtility.SENDER_ID);
    }

    //
    // GCMBaseIntentServiceのオーバーライド
    //

    /**
     * メッセージを受信したとき
     * intentからメッセージを取得し、Unity側の関数を実行させ、通知を表示する
     * @param context   コンテキスト
     * @param intent    インテント
     */
    @Override
    protected void onMessage(Context context, Intent intent) {

        String contents = intent.getStringExtra("message");

        String noticeMessage = "";
        String pushId = "";
        try
        {
            // The decoded bytes become a String in the platform default charset, which is then
            // read as JSON for its noticeMessage and pushId keys.
            String decoded = new String(Base64Decoder.decode(contents));

            JsonStringReader jsonStringReader = new JsonStringReader(decoded);
            noticeMessage = jsonStringReader.getValue("noticeMessage");
            pushId = jsonStringReader.getValue("pushId");

        }
        catch(IOException e1)
        {
            // On a decode or parse failure, Unity still receives an empty message, and the empty
            // text suppresses the notification below.
            noticeMessage = "";
        }

        try {
            // Unity is told of every message, even an empty one, while the notification follows
            // only for a non-empty one.
            sendToUnity(UNITY_FUNC_TYPE_RECEIVE_MESSAGE, noticeMessage);
        } catch (final UnsatisfiedLinkError e) {
            // Unity側が未ロードの場合は無視
        }

        if ( noticeMessage.length() > 0 )
        {
            // 通知メッセージ
            String message = noticeMessage;

            NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // getIdentifier looks the drawables up by name in GCMUtility.PACKAGE_NAME and returns
            // 0 when one is missing.
            int resourceId = getResources().getIdentifier("icon_notification","drawable", GCMUtility.PACKAGE_NAME);
            int resourceIdLarge = getResources().getIdentifier("icon_notification_l","drawable", GCMUtility.PACKAGE_NAME);

            Intent nintent = new Intent().setClassName(GCMUtility.PACKAGE_NAME, GCMUtility.ACTIVITY_NAME);
            // The key is push_id, the same one the activities read in onNewIntent and
            // GCMNotification reads in Initialize.
            nintent.putExtra(GCMUtility.KEY_PUSH_ID, pushId);
            // With request code 0 and FLAG_UPDATE_CURRENT, a new message updates the extras of any
            // pending intent still held, so a tap delivers the latest push id.
            PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, nintent, PendingIntent.FLAG_UPDATE_CURRENT);

            Bitmap largeicon = BitmapFactory.decodeResource(getResources(), resourceIdLarge);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
            builder.setContentIntent(contentIntent);
            builder.setTicker(GCMUtility.APPLICATION_NAME + "から通知情報が届きました");
            builder.setSmallIcon(resourceId);
            builder.setContentTitle(GCMUtility.APPLICATION_NAME);
            builder.setContentText(message);
            builder.setLargeIcon(largeicon);
            builder.setWhen(System.currentTimeMillis());
            // The notification is removed once the user taps it.
            builder.setAutoCancel(true);

            // The fixed NOTIFICATION_ID means each new message replaces the previous notification
            // instead of adding another.
            nm.notify(GCMUtility.NOTIFICATION_ID, builder.build());

        }

    }

    /**
     * エラーを受信したとき
     * @param context   コンテキスト
     * @param errorId   エラーID
     */
    @Override
    protected void onError(Context context, String errorId) {
    }

    /**
     * 登録が成功した時
     * @param context           コンテキスト
     * @param registrationId    registrationId
     */
    @Override
    protected void onRegistered(Context context, String registrationId) {

        try {
            // GCM registration completes asynchronously, so this is how Unity learns an id that
            // Initialize returned as empty.
            sendToUnity(UNITY_FUNC_TYPE_REGISTERED, registrationId);
        } catch (final UnsatisfiedLinkError e) {
            // Unity側が未ロードの場合は無視
        }
    }

    /**
     * 登録解除時呼ばれる
     * @param context           コンテキスト
     * @param registrationId    registrationId
     */
    @Override
    protected void onUnregistered(Context context, String registrationId) {

        try {
            sendToUnity(UNITY_FUNC_TYPE_UNREGISTERED, registrationId);
        } catch (final UnsatisfiedLinkError e) {
            // Unity側が未ロードの場合は無視
        }
    }

    //
    // private static関数
    //

    /**
     * Unity側のメソッドを実行
     * @param type  Unityのメソッドのタイプ
     * @param param パラメータ
     */
    private static void sendToUnity(int type, String param) {

        // An empty name marks an unknown type: for example, type 5 matches no case, so nothing is
        // sent to Unity.
        String method = "";

        // メソッドを取得
        switch (type) {
            case UNITY_FUNC_TYPE_REGISTERED:
                method = UNITY_FUNC_NAME_REGISTERED;
                break;

            case UNITY_FUNC_TYPE_UNREGISTERED:
                method = UNITY_FUNC_NAME_UNREGISTERED;
                break;

            case UNITY_FUNC_TYPE_RECEIVE_MESSAGE:
                method = UNITY_FUNC_NAME_RECEIVE_MESSAGE;
                break;

            case UNITY_FUNC_TYPE_RECEIVE_ERROR:
                method = UNITY_FUNC_NAME_RECEIVE_ERROR;
                break;

            default:
                // 上記以外不正
                break;
        }

        // メソッド名が不正でないことを確認
        if (!method.equals("")) {
            // Unityのメソッドを実行
            UnityPlayer.UnitySendMessage(GCMNotification.unityObjectName, method, param);
        }
    }
}
