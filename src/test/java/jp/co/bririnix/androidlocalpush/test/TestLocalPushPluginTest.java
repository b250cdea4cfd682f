/*
 * Runs the shared receiving and log checks for the Test flavour, passing its prefs file, activity,
 * notification id 47 and title.
 */
package jp.co.bririnix.androidlocalpush.test;

import static jp.co.bririnix.androidlocalpush.LocalPushPluginTest.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestLocalPushPluginTest {

	@Test
	public void testLocalPushPlugin() throws Exception {
		// Scheduling is LocalPushScheduler's, tested in LocalPushPluginTest; the receiver is its own.
		receive(TestLocalPushPlugin::setNotification, new TestLocalPushReceiver(), "jp.co.bririnix.androidlocalpush.test.prefs",
				"jp.co.bririnix.ea.test.TestExtendedUnityPlayerActivity", 47, "アームズ");
		// The flavour's own enableLog and disableLog must switch the shared LocalPushLog.
		logSwitch(TestLocalPushPlugin::enableLog, TestLocalPushPlugin::disableLog);
	}
}
