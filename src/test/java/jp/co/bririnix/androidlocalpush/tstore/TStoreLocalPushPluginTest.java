/*
 * Runs the shared scheduling, receiving and log checks against the TStore flavour's plugin and
 * receiver, with its own prefs file, activity, notification id 59 and title.
 */
package jp.co.bririnix.androidlocalpush.tstore;

import static jp.co.bririnix.androidlocalpush.LocalPushPluginTest.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TStoreLocalPushPluginTest {

	@Test
	public void tStoreLocalPushPlugin() throws Exception {
		schedule(TStoreLocalPushPlugin::setNotification, TStoreLocalPushPlugin::cancelNotification, "jp.co.bririnix.androidlocalpush.tstore.prefs");
		// This title differs from the other flavours', so the check shows the receiver uses this
		// flavour's text.
		receive(TStoreLocalPushPlugin::setNotification, new TStoreLocalPushReceiver(), "jp.co.bririnix.androidlocalpush.tstore.prefs",
				"jp.co.bririnix.ea.tstore.TStoreExtendedUnityPlayerActivity", 59, "엘리멘탈 암즈");
		logSwitch(TStoreLocalPushPlugin::enableLog, TStoreLocalPushPlugin::disableLog);
	}
}
