/*
 * Runs the shared scheduling, receiving and log checks against the Au flavour's plugin and
 * receiver, with its own prefs file, activity, notification id 49 and title.
 */
package jp.co.bririnix.androidlocalpush.au.pass;

import static jp.co.bririnix.androidlocalpush.LocalPushPluginTest.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuLocalPushPluginTest {

	@Test
	public void auLocalPushPlugin() throws Exception {
		schedule(AuLocalPushPlugin::setNotification, AuLocalPushPlugin::cancelNotification, "jp.co.bririnix.androidlocalpush.au.pass.prefs");
		// The receiver must open the Au activity and post under id 49, not under the main
		// flavour's 46.
		receive(AuLocalPushPlugin::setNotification, new AuLocalPushReceiver(), "jp.co.bririnix.androidlocalpush.au.pass.prefs",
				"jp.co.bririnix.ea.au.pass.AuExtendedUnityPlayerActivity", 49, "アームズ");
		logSwitch(AuLocalPushPlugin::enableLog, AuLocalPushPlugin::disableLog);
	}
}
