/*
 * Handles two kinds of broadcast for the main local-push store. On boot or power connection it
 * reads every record saved by LocalPushScheduler. It sets the alarm again for each record whose
 * time is still ahead and deletes the rest, because alarms do not survive a reboot. Any other
 * broadcast is treated as a fired alarm: it rebuilds the notification from the Intent extras,
 * posts it, and removes that manageId's record. All of this work runs under the lock the scheduler
 * also holds.
 */
package jp.co.bririnix.androidlocalpush;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import java.net.URLDecoder;
import java.util.Map;

public class LocalPushReceiver extends BroadcastReceiver {
	
	/**
	 * LocalPushPlugin passes this object to LocalPushScheduler. Preference reads and writes by the
	 * receiver and by the scheduler therefore never overlap within the process.
	 */
	public static Object lock = new Object();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		synchronized (lock) {
			try {
				// Any action other than these two, including the ALARM action the scheduler sets,
				// is handled as a fired alarm. A null action throws, and the outer catch ends the
				// broadcast.
				if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)
						|| intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
					// デバイス起動時または電源接続時に起動された場合
					
					// 次ローカルプッシュのトリガ時間を取得する
					long triggerTime = 0;
					long now = System.currentTimeMillis();
					
					SharedPreferences pref = context.getSharedPreferences("jp.co.bririnix.androidlocalpush.prefs", Context.MODE_PRIVATE);
					Map<String, ?> all = pref.getAll();
					for (Map.Entry<String, ?> entry : all.entrySet()) {
						try {
							String value = String.valueOf(entry.getValue());
							// Record layout is
							// triggerTime,manageId,action,className,icon,message,title,notificationId[,iconLarge].
							// Fields are read by position: the message is URL-encoded, and the title
							// must not contain commas.
							String[] data = value.split(",", 0);
							// This value is reused for each record in turn, and only the current
							// record's time decides whether that record is set again.
							triggerTime = Long.parseLong(data[0]);
							String manageId = data[1];
							String action = data[2];
							String className = data[3];
							int icon = Integer.parseInt(data[4]);
							String message = URLDecoder.decode(data[5], "UTF-8");
							String title = data[6];
							int notificationId = Integer.parseInt(data[7]);
							int iconLarge = 0;
							// Nine fields (data.length 9) mean a large-icon id was saved. With
							// eight fields, iconLarge stays 0 and the posted notification has no
							// large icon.
							if (8 < data.length) {
								iconLarge = Integer.parseInt(data[8]);
							}
							// A record whose time equals or precedes now is not set again, so its
							// notification is never shown.
							if (now < triggerTime) {
								// 次ローカルプッシュがを登録する
								Intent alarm = new Intent();
								alarm.setClass(context, LocalPushReceiver.class);
								// Using the manageId as the MIME type keeps each alarm's Intent
								// distinct. PendingIntent matching compares class, action and type
								// but not extras, and this is how cancelAlarm later reaches the
								// same alarm.
								alarm.setType(manageId);
								alarm.setAction(action);
								alarm.putExtra("manageId", manageId);
								alarm.putExtra("className", className);
								alarm.putExtra("icon", icon);
								alarm.putExtra("message", message);
								alarm.putExtra("title", title);
								alarm.putExtra("id", notificationId);
								alarm.putExtra("iconLarge", iconLarge);
								PendingIntent sender = PendingIntent.getBroadcast(context, 0, alarm, 0);
								AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
								am.set(AlarmManager.RTC_WAKEUP, triggerTime, sender);
							} else {
								// 不要なローカルプッシュ情報を削除する
								SharedPreferences.Editor edit = pref.edit();
								edit.remove(manageId);
								edit.commit();
							}
						} catch (Exception e) {
							// A malformed record is skipped, so the records after it are still set
							// again.
							if (LocalPushLog.enabled) {
								e.printStackTrace();
							}
						}
					}
				} else {
					// ローカルプッシュ登録時に指定した時刻になった場合
					String manageId = intent.getStringExtra("manageId");
					String className = intent.getStringExtra("className");
					int icon = intent.getIntExtra("icon", 0);
					String message = intent.getStringExtra("message");
					String title = intent.getStringExtra("title");
					int notificationId = intent.getIntExtra("id", 0);
					int iconLarge = intent.getIntExtra("iconLarge", 0);
					NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					Intent i = new Intent();
					// Tapping the notification opens the activity named in className, inside this
					// package, as a launcher entry.
					i.setClassName(context.getPackageName(), className);
					i.setAction(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_LAUNCHER);
					PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, i, 0);
					Notification notification = null;
					Bitmap iconLargeBitmap = null;
					// The scheduler stores 0 when the icon_notification_l drawable is absent. A
					// decode that yields null also falls back to the notification without a large
					// icon.
					if( iconLarge != 0 ) {
						iconLargeBitmap = BitmapFactory.decodeResource(context.getResources(), iconLarge);
					}
					if( iconLargeBitmap != null ) {
						// 大アイコンがある場合
						notification = new NotificationCompat.Builder(context)
							.setSmallIcon(icon)
							.setTicker(message)
							.setWhen(System.currentTimeMillis())
							.setAutoCancel(true)
							.setContentTitle(title)
							.setContentText(message)
							.setLargeIcon(iconLargeBitmap)
							.setContentIntent(pendingIntent)
							.build();
					}else{
						// 大アイコンがない場合
						notification = new NotificationCompat.Builder(context)
							.setSmallIcon(icon)
							.setTicker(message)
							.setWhen(System.currentTimeMillis())
							.setAutoCancel(true)
							.setContentTitle(title)
							.setContentText(message)
							.setContentIntent(pendingIntent)
							.build();
					}
					// All alarms from one scheduler carry the same id, so a newer notification
					// replaces an earlier one that is still shown.
					nm.notify(notificationId, notification);
					
					
					SharedPreferences pref = context.getSharedPreferences("jp.co.bririnix.androidlocalpush.prefs", Context.MODE_PRIVATE);
					// ローカルプッシュ登録情報を削除する
					SharedPreferences.Editor edit = pref.edit();
					// Deleting the record after posting stops a later boot or power event from
					// setting this alarm again.
					edit.remove(manageId);
					edit.commit();
				}
			} catch (Exception e) {
			}
		}
	}
}
