/*
 * Constants shared by the GCM code: the sender id used for registration, the push id extra key,
 * and the names and fixed notification id used to build and route notifications.
 */
package jp.co.bririnix.ea001;

/**
 * Utilityクラス
 */
public class GCMUtility {

    // ログ用タグ
    public static final String TAG = "GCMNotification";

    // GCMの送信者ID
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    // プッシュ通知情報を受け取るためのkey名
    public static final String KEY_PUSH_ID = "push_id";

    public static final String APPLICATION_NAME = "アームズ";
    public static final String ACTIVITY_NAME = "jp.co.bririnix.ea.ExtendedUnityPlayerActivity";
    public static final String PACKAGE_NAME = "jp.co.bririnix.ea001";
    public static final int NOTIFICATION_ID = 46;
}
