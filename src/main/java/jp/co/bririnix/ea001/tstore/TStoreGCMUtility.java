/*
 * Holds constants shared by the TStore GCM service and TStoreGCMNotification; RECEVED_MESSAGE is
 * the notification ticker text, and KEY_PUSH_ID links the launch intent to the push id read by
 * Initialize.
 */
package jp.co.bririnix.ea001.tstore;

public class TStoreGCMUtility {

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String TAG = "TStoreGCMNotification";
	public static final String SERVICE_NAME = "TStoreGCMIntentService";
	public static final String RECEVED_MESSAGE = "엘리멘탈 암즈로부터 알림이 도착 하였습니다.";
	public static final String APPLICATION_NAME = "엘리멘탈 암즈";
	public static final String PACKAGE_NAME = "jp.co.bririnix.ea001.tstore";
	public static final String ACTIVITY_NAME = "jp.co.bririnix.ea.tstore.TStoreExtendedUnityPlayerActivity";
	public static final int NOTIFICATION_ID = 59;
	public static final String KEY_PUSH_ID = "push_id";

}
