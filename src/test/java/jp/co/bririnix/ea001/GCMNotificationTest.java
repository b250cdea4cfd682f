/*
 * Runs every GcmFlavourCase check for the main flavour's notification, receiver and constants. It
 * adds one check of registration when no receiver handles the registration action.
 */
package jp.co.bririnix.ea001;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;

public class GCMNotificationTest extends GcmFlavourCase {

	public GCMNotificationTest() {
		// The ticker is the application name followed by a fixed suffix.
		super(GCMNotification.class, GCMReceiver.class, GCMUtility.SENDER_ID, GCMUtility.NOTIFICATION_ID,
				GCMUtility.ACTIVITY_NAME, GCMUtility.APPLICATION_NAME, GCMUtility.APPLICATION_NAME + "から通知情報が届きました");
	}

	@Test
	public void withoutAGcmReceiverInTheManifestInitializeDoesNotRegister() throws Exception {
		Intent registration = new Intent(REGISTRATION).setPackage(app.getPackageName());
		for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(registration, 0)) {
			// Removes from the package manager each receiver registered for the registration
			// action.
			shadowOf(app.getPackageManager()).removeReceiver(new ComponentName(app, info.activityInfo.name));
		}
		Object n = start(new Intent().putExtra("push_id", "p3"), "");
		// Initialize then starts no registration service, yet it still reads the push id.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals("p3", game(n, "GetPushID"));
	}
}
