/*
 * Under one static lock, turns stored schedule records into alarms and fired alarms into
 * status-bar notifications. On a boot or power-connected broadcast it walks every record in the
 * preference store, sets a wakeup alarm again for each future one, and deletes the past ones.
 * Every other broadcast counts as a fired alarm: its extras become a notification that launches
 * the named activity, after which the record's key is deleted. The alarms it sets point back at
 * this receiver, so each one later arrives through the notification branch.
 */
package jp.co.bririnix.androidlocalpush.test;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map.Entry;

import jp.co.bririnix.androidlocalpush.LocalPushLog;

public class TestLocalPushReceiver extends BroadcastReceiver {
	/**
	 * The scheduler in TestLocalPushPlugin gets this same object, and every onReceive call keeps
	 * it held until it returns.
	 */
	public static Object lock = new Object();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		synchronized(lock) {
			try {
				// If the broadcast carries no action, this line throws and the outer catch drops
				// it silently.
				if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED") || intent.getAction().equals("android.intent.action.ACTION_POWER_CONNECTED")) {
					//端末再起動時の処理
					long now = System.currentTimeMillis();
					SharedPreferences objData = context.getSharedPreferences("jp.co.bririnix.androidlocalpush.test.prefs", Context.MODE_PRIVATE);
					Iterator<? extends Entry<String, ?>> ite = objData.getAll().entrySet().iterator();
					while (ite.hasNext()) {
						try {
							Entry<String, ?> entry = ite.next();
							String val = String.valueOf(entry.getValue());
							// Fields in order: time in epoch milliseconds, manageId, action,
							// activity class name, small icon id, URL-encoded message, title,
							// notification id, and an optional large icon id; with eight fields
							// iconLargeId stays 0.
							String[] param = val.split(",", 0);
							long time = Long.parseLong(param[0]);
							String manageId = param[1];
							String action = param[2];
							String className = param[3];
							int iconId = Integer.parseInt(param[4]);
							String message = URLDecoder.decode(param[5], "UTF-8");
							String title = param[6];
							int notificationId = Integer.parseInt(param[7]);
							int iconLargeId = 0;
							if (8 < param.length) {
								iconLargeId = Integer.parseInt(param[8]);
							}

							// The comparison is strict, so a record due exactly now, say time 5000
							// with now 5000, is deleted rather than set.
							if (now < time) {
								Intent alarmIntent = new Intent();
								alarmIntent.setClass(context, TestLocalPushReceiver.class);
								// The type set to manageId keeps intents from matching under
								// Intent.filterEquals, so each manageId gets a separate
								// PendingIntent even though every request code is 0.
								alarmIntent.setType(manageId);
								alarmIntent.setAction(action);
								alarmIntent.putExtra("manageId", manageId);
								alarmIntent.putExtra("className", className);
								alarmIntent.putExtra("icon", iconId);
								alarmIntent.putExtra("message", message);
								alarmIntent.putExtra("title", title);
								alarmIntent.putExtra("id", notificationId);
								alarmIntent.putExtra("iconLarge", iconLargeId);
								PendingIntent sender = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
								AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
								alarmManager.set(AlarmManager.RTC_WAKEUP, time, sender);
							} else {
								//過ぎている場合は消す（例外対応）
								Editor objEdit = objData.edit();
								objEdit.remove(manageId);
								objEdit.commit();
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
					String manageId = intent.getStringExtra("manageId");
					String className = intent.getStringExtra("className");
					// Int extras that are absent default to 0, and a large icon id of 0 skips
					// loading a large icon.
					int iconId = intent.getIntExtra("icon", 0);
					String message = intent.getStringExtra("message");
					String title = intent.getStringExtra("title");
					int id = intent.getIntExtra("id", 0);
					int iconLargeId = intent.getIntExtra("iconLarge", 0);
	
					NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
					Intent launchIntent = new Intent();
					// The activity is given by class name in this app's package, so the
					// notification's tap starts that activity.
					launchIntent.setClassName(context.getPackageName(), className);
					launchIntent.setAction(Intent.ACTION_MAIN);
					launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	
					PendingIntent sender = PendingIntent.getActivity(context.getApplicationContext(), 0, launchIntent, 0);
	
					Notification notif;
					Bitmap iconBitmap = null;
					if (iconLargeId != 0) {
						iconBitmap = BitmapFactory.decodeResource(context.getResources(), iconLargeId);
					}
					// A null result from decodeResource falls through to the plain builder, just
					// as when no large icon id was sent.
					if (iconBitmap != null) {
						
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							// Here the small icon is found by drawable name instead of the extras'
							// icon id; getIdentifier yields 0 when the package has no drawable by
							// that name.
							int iconNotificationId = context.getResources().getIdentifier("icon_notification_alpha", "drawable", context.getPackageName());
							notif = new NotificationCompat.Builder(context)
								.setSmallIcon(iconNotificationId)
								.setTicker(message)
								.setWhen(System.currentTimeMillis())
								.setAutoCancel(true)
								.setContentTitle(title)
								.setContentText(message)
								.setLargeIcon(iconBitmap)
								.setColor(0xFF6532FF)
								.setContentIntent(sender)
								.build();
						} else {
							notif = new NotificationCompat.Builder(context)
								.setSmallIcon(iconId)
								.setTicker(message)
								.setWhen(System.currentTimeMillis())
								.setAutoCancel(true)
								.setContentTitle(title)
								.setContentText(message)
								.setLargeIcon(iconBitmap)
								.setContentIntent(sender)
								.build();
						}
					} else {
						// With no large icon, every API level uses the small icon id from the
						// extras.
						notif = new NotificationCompat.Builder(context)
							.setSmallIcon(iconId)
							.setTicker(message)
							.setWhen(System.currentTimeMillis())
							.setAutoCancel(true)
							.setContentTitle(title)
							.setContentText(message)
							.setContentIntent(sender)
							.build();
					}
					
					// 設定した値でNotificationを作成し、ステータスバーに表示させる
					manager.notify(id, notif);
					
					//キーを削除
					SharedPreferences objData = context.getSharedPreferences("jp.co.bririnix.androidlocalpush.test.prefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor objEdit = objData.edit();
					// Deleting the key once the notification is shown stops a later boot pass from
					// setting this alarm again; commit writes synchronously.
					objEdit.remove(manageId);
					objEdit.commit();
				}
			} catch (Exception e) {
	
			}
		}
	}
}
