/*
 * Holds constants shared by the service and the notification class. KEY_PUSH_ID links the
 * notification's tap intent to the id that Initialize reads.
 */
package jp.co.bririnix.ea001.gp.free;

public class GpFreeGCMUtility {
	public static final String TAG = "GpFreeGCMNotification";
	public static final String KEY_PUSH_ID = "push_id";
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String PACKAGE_NAME = "jp.co.bririnix.ea001.gp.free";
	public static final String ACTIVITY_NAME = "jp.co.bririnix.ea.gp.free.GpFreeExtendedUnityPlayerActivity";
	public static final int NOTIFICATION_ID = 65;
	public static final String APPLICATION_NAME = "アームズ";
}
