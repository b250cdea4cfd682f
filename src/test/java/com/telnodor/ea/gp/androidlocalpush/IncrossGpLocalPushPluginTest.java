/*
 * Runs the shared LocalPushPluginTest schedule, receive and log-switch checks against the Incross
 * Google Play flavour, passing its plugin methods as references and its own receiver instance.
 */
package com.telnodor.ea.gp.androidlocalpush;

import static jp.co.bririnix.androidlocalpush.LocalPushPluginTest.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IncrossGpLocalPushPluginTest {

	@Test
	public void incrossGpLocalPushPlugin() throws Exception {
		// The same preference file name is passed to both the schedule check and the receive
		// check.
		schedule(IncrossGpLocalPushPlugin::setNotification, IncrossGpLocalPushPlugin::cancelNotification, "com.telnodor.ea.gp.androidpush.prefs");
		receive(IncrossGpLocalPushPlugin::setNotification, new IncrossGpLocalPushReceiver(), "com.telnodor.ea.gp.androidpush.prefs",
				"com.telnodor.ea.gp.IncrossGpExtendedUnityPlayerActivity", 63, "엘리멘탈 암즈");
		// enableLog and disableLog are passed as references so the shared check can call each in
		// turn.
		logSwitch(IncrossGpLocalPushPlugin::enableLog, IncrossGpLocalPushPlugin::disableLog);
	}
}
