/*
 * Binds the shared GCM flavour checks to this package's classes and constants, with the expected
 * message built from APPLICATION_NAME plus the common suffix.
 */
package jp.co.bririnix.ea001.test;

import jp.co.bririnix.ea001.GcmFlavourCase;

public class TestGCMTest extends GcmFlavourCase {

	public TestGCMTest() {
		super(TestGCMNotification.class, TestGCMReceiver.class, TestGCMUtility.SENDER_ID, TestGCMUtility.NOTIFICATION_ID,
				TestGCMUtility.ACTIVITY_NAME, TestGCMUtility.APPLICATION_NAME, TestGCMUtility.APPLICATION_NAME + "から通知情報が届きました");
	}
}
