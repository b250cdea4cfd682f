/*
 * Schedules and cancels local-push alarms for the Unity activity. It keeps one comma-separated
 * record per manageId in a private preferences file, which the receiver reads back on boot.
 * scheduleAlarm parses the time, sets an RTC_WAKEUP alarm aimed at the receiver class, and writes
 * the record. cancelAlarm finds the record by manageId, rebuilds a matching Intent to cancel the
 * alarm, and deletes the record. Both methods run under the lock passed in, and errors are printed
 * only when logging is on.
 */
package jp.co.bririnix.androidlocalpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Map;

public final class LocalPushScheduler {

	/**
	 * This must be the same object the receiver synchronizes on, or the two can edit the records
	 * at the same time.
	 */
	private Object lock;
	private String prefsName;
	private Class receiverClass;
	/**
	 * Fully qualified activity opened when the notification is tapped. Together with title and
	 * notificationId it is fixed for every alarm this scheduler sets.
	 */
	private String className;
	private String title;
	private int notificationId;

	public LocalPushScheduler(Object lock, String prefsName, Class receiverClass, String className, String title, int notificationId ) {
		this.lock = lock;
		this.prefsName = prefsName;
		this.receiverClass = receiverClass;
		this.className = className;
		this.title = title;
		this.notificationId = notificationId;
	}

	/**
	 * ローカルプッシュの登録を取り消します.
	 *
	 * @param cancelManageId 取り消し対象の登録したローカルプッシュを識別するID
	 */
	public final void cancelAlarm(String cancelManageId) {
		synchronized (this.lock) {
			try {
				SharedPreferences pref = UnityPlayer.currentActivity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
				// Records are scanned and matched on the stored manageId field. For records
				// written by scheduleAlarm the key equals that field, so at most one of them
				// matches.
				Map<String, ?> all = pref.getAll();
				for (Map.Entry<String, ?> entry : all.entrySet()) {
					try {
						String value = String.valueOf(entry.getValue());
						String[] data = value.split(",", 0);
						String manageId = data[1];
						if (manageId.equals(cancelManageId)) {
							String action = data[2];
							String className = data[3];
							int icon = Integer.parseInt(data[4]);
							// The message is left URL-encoded here. Extras do not take part in
							// PendingIntent matching, so only class, action and type decide which
							// alarm is cancelled.
							String message = data[5];
							String title = data[6];
							int notificationId = Integer.parseInt(data[7]);
							int iconLarge = 0;
							if (8 < data.length) {
								iconLarge = Integer.parseInt(data[8]);
							}
							// 取り消し対象のアラームを特定する
							Intent alarm = new Intent();
							alarm.setClass(UnityPlayer.currentActivity, receiverClass);
							alarm.setType(manageId);
							alarm.setAction(action);
							alarm.putExtra("manageId", manageId);
							alarm.putExtra("className", className);
							alarm.putExtra("icon", icon);
							alarm.putExtra("message", message);
							alarm.putExtra("title", title);
							alarm.putExtra("id", notificationId);
							alarm.putExtra("iconLarge", iconLarge);
							PendingIntent sender = PendingIntent.getBroadcast(UnityPlayer.currentActivity, 0, alarm, 0);
							AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
							// If no matching alarm is pending, this call has no effect, and the
							// record is still deleted below.
							am.cancel(sender);
							// ローカルプッシュ登録情報を削除する
							SharedPreferences.Editor edit = pref.edit();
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
	public final void scheduleAlarm(String manageId, String time, String message) {
		synchronized (this.lock) {
			try {
				long triggerTime = 0;
				long now = System.currentTimeMillis();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The time is parsed in the device's default time zone. Text not in yyyy-MM-dd
				// HH:mm:ss form throws, the catch below handles it, and nothing is scheduled or
				// stored.
				triggerTime = sdf.parse(time).getTime();
				String action = UnityPlayer.currentActivity.getPackageName() + ".ALARM";
				// getIdentifier returns 0 when the drawable is absent. For the large icon, a
				// stored 0 makes the receiver post without one.
				int icon = UnityPlayer.currentActivity.getResources().getIdentifier("icon_notification", "drawable", UnityPlayer.currentActivity.getPackageName());
				int iconLarge = UnityPlayer.currentActivity.getResources().getIdentifier("icon_notification_l", "drawable", UnityPlayer.currentActivity.getPackageName());
				// A time at or before now is ignored: no alarm is set and no record is stored.
				if (now < triggerTime) {
					// アラーム登録
					Intent alarm = new Intent();
					alarm.setClass(UnityPlayer.currentActivity, receiverClass);
					// The manageId as type keeps alarms for different ids apart. Scheduling the
					// same manageId again matches the earlier PendingIntent, so that alarm is
					// replaced and its record is overwritten below.
					alarm.setType(manageId);
					alarm.setAction(action);
					alarm.putExtra("manageId", manageId);
					alarm.putExtra("className", className);
					alarm.putExtra("icon", icon);
					alarm.putExtra("message", message);
					alarm.putExtra("title", title);
					alarm.putExtra("id", notificationId);
					alarm.putExtra("iconLarge", iconLarge);
					PendingIntent sender = PendingIntent.getBroadcast(UnityPlayer.currentActivity, 0, alarm, 0);
					AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
					// RTC_WAKEUP takes wall-clock milliseconds and wakes the device. Such alarms
					// are cleared on reboot, which is why the record below is kept for the
					// receiver.
					am.set(AlarmManager.RTC_WAKEUP, triggerTime, sender);
					// ローカルプッシュ登録情報をSharedPreferencesに保存する
					StringBuffer buffer = new StringBuffer();
					// The field order must match the indices read by the receiver and cancelAlarm.
					// The message is URL-encoded, so a comma in it cannot shift the fields.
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
					// For example, the message "Hi, there" is stored as Hi%2C+there, and the
					// receiver's URLDecoder restores it.
					buffer.append(URLEncoder.encode(message, "UTF-8"));
					buffer.append(",");
					buffer.append(title);
					buffer.append(",");
					buffer.append(String.valueOf(notificationId));
					buffer.append(",");
					buffer.append(String.valueOf(iconLarge));
					
					SharedPreferences pref = UnityPlayer.currentActivity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = pref.edit();
					// The record is keyed by manageId, which is how cancelAlarm and the receiver's
					// delete find it. commit writes synchronously while the lock is still held.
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
