/*
 * Holds constants shared by the service and the notification class. KEY_PUSH_ID ties the
 * notification's tap intent to the id that Initialize reads back.
 */
package jp.co.bririnix.ea001.au.pass;

public class AuGCMUtility {
	public static final String TAG = "AuGCMNotification";
	public static final String KEY_PUSH_ID = "push_id";
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String PACKAGE_NAME = "jp.co.bririnix.ea001.au.pass";
	public static final String ACTIVITY_NAME = "jp.co.bririnix.ea.au.pass.AuExtendedUnityPlayerActivity";
	public static final int NOTIFICATION_ID = 49;
	public static final String APPLICATION_NAME = "アームズ";
}
