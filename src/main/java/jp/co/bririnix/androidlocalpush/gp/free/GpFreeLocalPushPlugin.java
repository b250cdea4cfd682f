/*
 * Offers static calls that schedule and cancel local notifications and switch LocalPushLog output
 * on or off. Scheduling and cancelling are handed to one LocalPushScheduler built once in the
 * static initializer.
 */
package jp.co.bririnix.androidlocalpush.gp.free;

import jp.co.bririnix.androidlocalpush.LocalPushLog;
import jp.co.bririnix.androidlocalpush.LocalPushScheduler;

public class GpFreeLocalPushPlugin {
	static private LocalPushScheduler pushManager = null;
	
	static {
		// The lock and preference name passed here are the same ones GpFreeLocalPushReceiver
		// synchronizes on and reads back after a boot.
		pushManager = new LocalPushScheduler(GpFreeLocalPushReceiver.lock, "jp.co.bririnix.androidlocalpush.gp.free.prefs", GpFreeLocalPushReceiver.class, "jp.co.bririnix.ea.gp.free.GpFreeExtendedUnityPlayerActivity", "アームズ", 65);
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
