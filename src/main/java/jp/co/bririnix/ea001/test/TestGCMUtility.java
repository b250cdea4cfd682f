/*
 * Holds constants shared by the GCM service and TestGCMNotification; KEY_PUSH_ID is written into
 * the notification's launch intent and read back by Initialize.
 */
package jp.co.bririnix.ea001.test;

public class TestGCMUtility {

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String TAG = "TestGCMNotification";
	public static final String APPLICATION_NAME = "アームズ";
	public static final String PACKAGE_NAME = "jp.co.bririnix.ea001.test";
	public static final String ACTIVITY_NAME = "jp.co.bririnix.ea.test.TestExtendedUnityPlayerActivity";
	public static final int NOTIFICATION_ID = 47;
	public static final String KEY_PUSH_ID = "push_id";
}
