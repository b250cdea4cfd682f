/*
 * Binds the shared GcmFlavourCase checks to this package's classes; unlike the other flavours
 * here, the expected message is taken whole from RECEVED_MESSAGE.
 */
package jp.co.bririnix.ea001.tstore;

import jp.co.bririnix.ea001.GcmFlavourCase;

public class TStoreGCMTest extends GcmFlavourCase {

	public TStoreGCMTest() {
		super(TStoreGCMNotification.class, TStoreGCMReceiver.class, TStoreGCMUtility.SENDER_ID, TStoreGCMUtility.NOTIFICATION_ID,
				TStoreGCMUtility.ACTIVITY_NAME, TStoreGCMUtility.APPLICATION_NAME, TStoreGCMUtility.RECEVED_MESSAGE);
	}
}
