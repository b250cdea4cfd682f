/*
 * Constants shared by the GCM service, the receiver and the notification plugin: sender id,
 * notification texts, class names and the push-id extra key.
 */
package com.telnodor.ea.gp;

public class IncrossGpGCMUtility
{
	public static final String TAG = "IncrossGpGCMNotification";
	/**
	 * Every GCM push is posted under this one id, so each new notification replaces the last; the
	 * local-push code also posts with 63.
	 */
	public static final int NOTIFICATION_ID = 63;
	public static final String APPLICATION_NAME = "엘리멘탈 암즈";
	public static final String RECEVED_MESSAGE = "엘리멘탈 암즈로부터 알림이 도착 하였습니다.";
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static final String PACKAGE_NAME = "com.telnodor.ea.gp";
	public static final String SERVICE_NAME = "IncrossGpGCMIntentService";
	public static final String ACTIVITY_NAME = "com.telnodor.ea.gp.IncrossGpExtendedUnityPlayerActivity";
	public static final String KEY_PUSH_ID = "push_id";
}
