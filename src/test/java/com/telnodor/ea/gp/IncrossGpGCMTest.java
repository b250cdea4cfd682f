/*
 * Runs the shared GcmFlavourCase checks for the Incross Google Play flavour, giving it that
 * flavour's notification and receiver classes and its IncrossGpGCMUtility constants.
 */
package com.telnodor.ea.gp;

import jp.co.bririnix.ea001.GcmFlavourCase;

public class IncrossGpGCMTest extends GcmFlavourCase {

	public IncrossGpGCMTest() {
		super(IncrossGpGCMNotification.class, IncrossGpGCMReceiver.class, IncrossGpGCMUtility.SENDER_ID, IncrossGpGCMUtility.NOTIFICATION_ID,
				IncrossGpGCMUtility.ACTIVITY_NAME, IncrossGpGCMUtility.APPLICATION_NAME, IncrossGpGCMUtility.RECEVED_MESSAGE);
	}
}
