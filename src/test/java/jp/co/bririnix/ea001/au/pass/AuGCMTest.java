/*
 * Runs the shared GcmFlavourCase checks with this package's notification, receiver and utility
 * constants, expecting a message made from the app name.
 */
package jp.co.bririnix.ea001.au.pass;

import jp.co.bririnix.ea001.GcmFlavourCase;

public class AuGCMTest extends GcmFlavourCase {

	public AuGCMTest() {
		super(AuGCMNotification.class, AuGCMReceiver.class, AuGCMUtility.SENDER_ID, AuGCMUtility.NOTIFICATION_ID,
				AuGCMUtility.ACTIVITY_NAME, AuGCMUtility.APPLICATION_NAME, AuGCMUtility.APPLICATION_NAME + "から通知情報が届きました");
	}
}
