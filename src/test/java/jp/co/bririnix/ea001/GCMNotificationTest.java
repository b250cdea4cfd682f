package jp.co.bririnix.ea001;

public class GCMNotificationTest extends GcmFlavourCase {

	public GCMNotificationTest() {
		super(GCMNotification.class, GCMReceiver.class, GCMUtility.SENDER_ID, GCMUtility.NOTIFICATION_ID,
				GCMUtility.ACTIVITY_NAME, GCMUtility.APPLICATION_NAME, GCMUtility.APPLICATION_NAME + "から通知情報が届きました");
	}
}
