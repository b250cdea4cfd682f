/*
 * A static counterpart of LocalPushScheduler for a separate store. It sets and cancels alarms
 * aimed at AuLocalPushReceiver and saves one record per manageId in its own preferences file. The
 * activity class, title and notification id are fixed inside setNotification, and each record has
 * eight fields with no large icon. Both methods lock AuLocalPushReceiver.lock, so they never
 * overlap with that receiver's rescheduling or alarm handling. The log toggles change the same
 * LocalPushLog flag that LocalPushPlugin uses.
 */
package jp.co.bririnix.androidlocalpush.au.pass;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Map;

import jp.co.bririnix.androidlocalpush.LocalPushLog;

/**
 * auPASS登録用ローカルプッシュプラグイン
 * 
 */
public class AuLocalPushPlugin {

	/**
	 * Constructor.
	 */
	public AuLocalPushPlugin() {
	}
	
	/**
	 * ログ出力を無効にします.
	 *
	 */
	public static void disableLog(){
		LocalPushLog.enabled = false;
	}
	
	/**
	 * ログ出力を有効にします.
	 *
	 */
	public static void enableLog(){
		LocalPushLog.enabled = true;
	}

	/**
	 * ローカルプッシュの登録を取り消します.
	 *
	 * @param cancelManageId 取り消し対象の登録したローカルプッシュを識別するID
	 */
	public static void cancelNotification(String cancelManageId) {
		// Holding the receiver's static lock keeps this scan and delete from overlapping with the
		// receiver reading or deleting the same records.
		synchronized (AuLocalPushReceiver.lock) {
			try {
				LocalPushLog.log("AuLocalPushPlugin", "cancelNotification()");
				LocalPushLog.log("AuLocalPushPlugin", "cancelManageId : " + cancelManageId);
				SharedPreferences.Editor edit;
				// This file name must match the one used by setNotification and
				// AuLocalPushReceiver, or the records are not found.
				SharedPreferences pref = UnityPlayer.currentActivity.getSharedPreferences("jp.co.bririnix.androidlocalpush.au.pass.prefs", Context.MODE_PRIVATE);
				Map<String, ?> all = pref.getAll();
				for (Map.Entry<String, ?> entry : all.entrySet()) {
					try {
						String value = String.valueOf(entry.getValue());
						String[] data = value.split(",", 0);
						// Records with a different field 1 are left alone. A record too short to
						// have field 1 throws here, and the inner catch skips it.
						String manageId = data[1];
						if (manageId.equals(cancelManageId)) {
							String action = data[2];
							String className = data[3];
							int icon = Integer.parseInt(data[4]);
							// The message is left URL-encoded. Extras are not part of
							// PendingIntent matching, so the cancel Intent only needs the same
							// class, action and type as the Intent that was set.
							String message = data[5];
							String title = data[6];
							int notificationId = Integer.parseInt(data[7]);
							// 取り消し対象のアラームを特定する
							Intent alarm = new Intent();
							alarm.setClass(UnityPlayer.currentActivity, AuLocalPushReceiver.class);
							// Setting the manageId as type is what separates this alarm from the
							// alarms for other ids.
							alarm.setType(manageId);
							alarm.setAction(action);
							alarm.putExtra("manageId", manageId);
							alarm.putExtra("className", className);
							alarm.putExtra("icon", icon);
							alarm.putExtra("message", message);
							alarm.putExtra("title", title);
							alarm.putExtra("id", notificationId);
							PendingIntent sender = PendingIntent.getBroadcast(UnityPlayer.currentActivity, 0, alarm, 0);
							AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
							// Cancelling an alarm that has already fired, or was never set, does
							// nothing. The record is deleted either way.
							am.cancel(sender);
							// ローカルプッシュ登録情報を削除する
							edit = pref.edit();
							edit.remove(manageId);
							edit.commit();
						}
					} catch (Exception e) {
						// A malformed record is skipped, so the scan still reaches the one to
						// cancel.
						if (LocalPushLog.enabled) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				if( LocalPushLog.enabled ) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * ローカルプッシュを登録します.
	 *
	 * @param manageId 登録するローカルプッシュを識別するIDを指定します
	 * @param time ローカルプッシュを表示する時刻を以下の形式で指定します。
	 *             指定する時刻は時・分・秒までを有効とし、ミリ秒以下は無視します。
	 *             yyyy-MM-dd HH:mm:ss
	 * @param message 登録するローカルプッシュの本文を指定します
	 */
	public static void setNotification(String manageId, String time, String message) {
		synchronized (AuLocalPushReceiver.lock) {
			try {
				long triggerTime = 0;
				long now = System.currentTimeMillis();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The time is parsed in the default time zone. Text in any other form throws, and
				// the catch skips scheduling.
				triggerTime = sdf.parse(time).getTime();
				// The tapped notification opens this activity in the app's package, and the
				// receiver reads the name back from the extras.
				String className = "jp.co.bririnix.ea.au.pass.AuExtendedUnityPlayerActivity";
				String action = UnityPlayer.currentActivity.getPackageName() + ".ALARM";
				int icon = UnityPlayer.currentActivity.getResources().getIdentifier("icon_notification", "drawable", UnityPlayer.currentActivity.getPackageName());
				String title = "アームズ";
				// Every alarm from this plugin posts under this id, so a newer notification
				// replaces one that is still shown.
				int notificationId = 49;
				LocalPushLog.log("AuLocalPushPlugin", "setNotification()");
				LocalPushLog.log("AuLocalPushPlugin", "manageId  : " + manageId);
				LocalPushLog.log("AuLocalPushPlugin", "time      : " + triggerTime);
				LocalPushLog.log("AuLocalPushPlugin", "action    : " + action);
				LocalPushLog.log("AuLocalPushPlugin", "className : " + className);
				LocalPushLog.log("AuLocalPushPlugin", "icon      : " + icon);
				LocalPushLog.log("AuLocalPushPlugin", "message   : " + message);
				LocalPushLog.log("AuLocalPushPlugin", "title     : " + title);
				LocalPushLog.log("AuLocalPushPlugin", "id        : " + notificationId);
				// A time equal to or before now sets no alarm and stores no record.
				if (now < triggerTime) {
					// アラーム登録
					Intent alarm = new Intent();
					alarm.setClass(UnityPlayer.currentActivity, AuLocalPushReceiver.class);
					alarm.setType(manageId);
					alarm.setAction(action);
					alarm.putExtra("manageId", manageId);
					alarm.putExtra("className", className);
					alarm.putExtra("icon", icon);
					alarm.putExtra("message", message);
					alarm.putExtra("title", title);
					alarm.putExtra("id", notificationId);
					PendingIntent sender = PendingIntent.getBroadcast(UnityPlayer.currentActivity, 0, alarm, 0);
					AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
					// The alarm uses wall-clock milliseconds and wakes the device. It is cleared
					// on reboot, so the record saved next is what lets AuLocalPushReceiver set it
					// again.
					am.set(AlarmManager.RTC_WAKEUP, triggerTime, sender);
					// ローカルプッシュ登録情報をSharedPreferencesに保存する
					StringBuffer buffer = new StringBuffer();
					// The field order must match the indices read by cancelNotification and
					// AuLocalPushReceiver. message is URL-encoded, so it holds no comma.
					buffer.append(triggerTime);
					buffer.append(",");
					buffer.append(manageId);
					buffer.append(",");
					buffer.append(action);
					buffer.append(",");
					buffer.append(className);
					buffer.append(",");
					buffer.append(String.valueOf(icon));
					buffer.append(",");
					// For example, "See you, soon" is saved as See+you%2C+soon, which keeps the
					// record at exactly eight comma-separated fields.
					buffer.append(URLEncoder.encode(message, "UTF-8"));
					buffer.append(",");
					buffer.append(title);
					buffer.append(",");
					buffer.append(String.valueOf(notificationId));
					SharedPreferences.Editor edit;
					SharedPreferences pref = UnityPlayer.currentActivity.getSharedPreferences("jp.co.bririnix.androidlocalpush.au.pass.prefs", Context.MODE_PRIVATE);
					edit = pref.edit();
					// The key is the manageId, so a second call with the same id overwrites this
					// record, while the matching PendingIntent replaces the alarm.
					edit.putString(manageId, buffer.toString());
					edit.commit();
				}
			} catch (Exception e) {
				if( LocalPushLog.enabled ) {
					e.printStackTrace();
				}
			}
		}
	}

}
