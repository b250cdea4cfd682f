/*
 * Handles two kinds of broadcast under the shared lock. On boot completion or power connection it
 * reads every record that setNotification saved, sets the alarm again for each record whose time
 * is still ahead, and deletes the records that are already due. Any other action is treated as a
 * fired alarm: the receiver builds a notification from the intent's extras that opens the named
 * activity, shows it, and deletes the record for that manageId.
 */
package jp.co.bririnix.androidlocalpush.tstore;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import java.net.URLDecoder;
import java.util.Map;

import jp.co.bririnix.androidlocalpush.LocalPushLog;

/**
 * TSTORE用ローカルプッシュレシーバ
 *
 */
public class TStoreLocalPushReceiver extends BroadcastReceiver {
	
	/**
	 * The plugin's static methods synchronize on this same object, so scheduling, cancelling and
	 * receiving run one at a time within the process.
	 */
	public static Object lock = new Object();

	@Override
	public void onReceive(Context context, Intent intent) {

		synchronized (lock) {
	
			// A malformed stored record is skipped and the loop goes on; every other failure is
			// dropped silently.
			try {
				
				// A broadcast with no action throws a NullPointerException here, and the outer
				// catch drops it.
				if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED") ||
					intent.getAction().equals("android.intent.action.ACTION_POWER_CONNECTED")) {
		
					// The time is read once, so all records are compared against the same moment.
					long current = System.currentTimeMillis();
			        
		            // プリファレンス取得
			        SharedPreferences pref = context.getSharedPreferences("jp.co.bririnix.androidlocalpush.tstore.prefs", context.MODE_PRIVATE);
		        	
			        	// プリファレンスを読込して再登録
				        Map<String, ?> map = pref.getAll();
				        for (Map.Entry<String, ?> data : map.entrySet()) {
				        	try {
				        	
					            String loadText = String.valueOf(data.getValue());
					            // 通知情報を読込
					            long loadTime = Long.parseLong(loadText.split(",", 0)[0]);
					            String loadManageId = loadText.split(",", 0)[1];
					            String loadAction = loadText.split(",", 0)[2];
					            String loadClassName = loadText.split(",", 0)[3];
					            int loadIcon = Integer.parseInt(loadText.split(",", 0)[4]);
					            // The message is decoded here, so the extras of the alarm set
					            // again carry plain text, the same as the extras from
					            // setNotification.
					            String loadMessage = URLDecoder.decode(loadText.split(",", 0)[5], "UTF-8");
					            String loadTitle = loadText.split(",", 0)[6];
					            int loadId = Integer.parseInt(loadText.split(",", 0)[7]);
		
								// 通知時間前であれば
					            if (current < loadTime) {
						            // ブロードキャストの作成
									Intent broadcast = new Intent();
									broadcast.setClass(context, TStoreLocalPushReceiver.class);
									broadcast.setType(loadManageId);
						            broadcast.setAction(loadAction);
									broadcast.putExtra("manageId", loadManageId);
									broadcast.putExtra("className", loadClassName);
						            broadcast.putExtra("icon", loadIcon);
									broadcast.putExtra("message", loadMessage);
									broadcast.putExtra("title", loadTitle);
									broadcast.putExtra("id", loadId);
									// ブロードキャストのペンディング作成
									PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, broadcast, 0);

					            	AlarmManager am = (AlarmManager)context.getSystemService(context.ALARM_SERVICE);
								    am.set(AlarmManager.RTC_WAKEUP, loadTime, pendingIntent);
					            }
					            else {
					            	// プリファレンスから対象のもののみデリート
					            	SharedPreferences.Editor editor = pref.edit();
					            	// Records whose time has passed are deleted without their
					            	// notification ever being shown.
					            	editor.remove(loadManageId);
					            	editor.commit();
					            }
				        	} catch (Exception e) {
				        		// A malformed record is skipped, so the records after it are still set
				        		// again.
				        		if (LocalPushLog.enabled) {
				        			e.printStackTrace();
				        		}
				        	}
				        }
				}
				else{
		
		            // Missing int extras fall back to 0 for the icon and the notification id.
		            String loadManageId = intent.getStringExtra("manageId");
					String loadClassName = intent.getStringExtra("className");
					int loadIcon = intent.getIntExtra("icon", 0);
		            String loadMessage = intent.getStringExtra("message");
		            String loadTitle = intent.getStringExtra("title");
		            int loadId = intent.getIntExtra("id", 0);
		            
		            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		            Intent notificationIntent = new Intent();
		            // The activity is named by the className extra inside this app's package;
		            // ACTION_MAIN with CATEGORY_LAUNCHER makes a tap behave like opening the app
		            // from the launcher.
		            notificationIntent.setClassName(context.getPackageName(), loadClassName);
		            notificationIntent.setAction(Intent.ACTION_MAIN);
		            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		            PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, notificationIntent, 0);
			        Notification notification = new NotificationCompat.Builder(context)
		                .setSmallIcon(loadIcon)
		                .setTicker(loadMessage)
		                .setWhen(System.currentTimeMillis())
		                .setAutoCancel(true)
		                .setContentTitle(loadTitle)
		                .setContentText(loadMessage)
		                .setContentIntent(contentIntent)
		                .build();
		            
		            // Reusing loadId replaces any notification already shown under that id.
		            notificationManager.notify(loadId ,notification);
		            
			        // 通知済みの情報を削除
			        SharedPreferences pref = context.getSharedPreferences("jp.co.bririnix.androidlocalpush.tstore.prefs", context.MODE_PRIVATE);
			        SharedPreferences.Editor editor = pref.edit();
			        // The record is deleted after posting, so a later boot does not set this alarm
			        // again.
			        editor.remove(loadManageId);
			        editor.commit();
				}
			} catch (Exception e) {
	    	}
		}
	}
}
