/*
 * Runs the shared receiving and log checks for the GpFree flavour, passing its prefs file,
 * activity, notification id 65 and title.
 */
package jp.co.bririnix.androidlocalpush.gp.free;

import static jp.co.bririnix.androidlocalpush.LocalPushPluginTest.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GpFreeLocalPushPluginTest {

	@Test
	public void gpFreeLocalPushPlugin() throws Exception {
		// Scheduling is LocalPushScheduler's, tested in LocalPushPluginTest; the receiver is its own.
		receive(GpFreeLocalPushPlugin::setNotification, new GpFreeLocalPushReceiver(), "jp.co.bririnix.androidlocalpush.gp.free.prefs",
				"jp.co.bririnix.ea.gp.free.GpFreeExtendedUnityPlayerActivity", 65, "アームズ");
		// The flavour's own enableLog and disableLog must switch the shared LocalPushLog.
		logSwitch(GpFreeLocalPushPlugin::enableLog, GpFreeLocalPushPlugin::disableLog);
	}
}
