/*
 * Offers static calls to set and cancel local notifications and to turn LocalPushLog output on or
 * off. Setting and cancelling go through a single LocalPushScheduler that the static initializer
 * creates.
 */
package jp.co.bririnix.androidlocalpush.test;

import jp.co.bririnix.androidlocalpush.LocalPushLog;
import jp.co.bririnix.androidlocalpush.LocalPushScheduler;

public class TestLocalPushPlugin {
	static private LocalPushScheduler pushManager = null;
	
	static {
		// This passes the lock object TestLocalPushReceiver synchronizes on, and the preference
		// name that receiver reads when it sets alarms again.
		pushManager = new LocalPushScheduler(TestLocalPushReceiver.lock, "jp.co.bririnix.androidlocalpush.test.prefs", TestLocalPushReceiver.class, "jp.co.bririnix.ea.test.TestExtendedUnityPlayerActivity", "アームズ", 47);
	}

	public static void disableLog(){
		LocalPushLog.enabled = false;
	}
	
	public static void enableLog(){
		LocalPushLog.enabled = true;
	}
	
	public static void setNotification(String manageId, String sAt, String message) {
		if (pushManager != null) {
			pushManager.scheduleAlarm(manageId, sAt, message);
		}
	}
	
	
	public static void cancelNotification(String manageId) {
		if (pushManager != null) {
			pushManager.cancelAlarm(manageId);
		}
	}
}
