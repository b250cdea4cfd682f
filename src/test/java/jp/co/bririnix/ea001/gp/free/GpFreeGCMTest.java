/*
 * Feeds GcmFlavourCase this package's notification and receiver classes and its utility constants,
 * with the expected text built as app name plus a fixed suffix.
 */
package jp.co.bririnix.ea001.gp.free;

import jp.co.bririnix.ea001.GcmFlavourCase;

public class GpFreeGCMTest extends GcmFlavourCase {

	public GpFreeGCMTest() {
		super(GpFreeGCMNotification.class, GpFreeGCMReceiver.class, GpFreeGCMUtility.SENDER_ID, GpFreeGCMUtility.NOTIFICATION_ID,
				GpFreeGCMUtility.ACTIVITY_NAME, GpFreeGCMUtility.APPLICATION_NAME, GpFreeGCMUtility.APPLICATION_NAME + "から通知情報が届きました");
	}
}
