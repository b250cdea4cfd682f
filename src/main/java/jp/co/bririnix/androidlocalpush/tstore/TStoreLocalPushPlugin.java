/*
 * Schedules and cancels one-shot local notifications called from Unity. setNotification turns a
 * "yyyy-MM-dd HH:mm:ss" time into epoch milliseconds, sets an RTC_WAKEUP alarm whose broadcast
 * goes to TStoreLocalPushReceiver, and saves a comma-separated record of the same data in a
 * private SharedPreferences file keyed by manageId. cancelNotification finds the record whose
 * second field matches, rebuilds an equal broadcast so AlarmManager can find the alarm, cancels it
 * and deletes the record. Both methods hold TStoreLocalPushReceiver.lock, so their file access
 * does not interleave with the receiver's.
 */
package jp.co.bririnix.androidlocalpush.tstore;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Map;

import jp.co.bririnix.androidlocalpush.LocalPushLog;

/**
 * TSTORE用ローカルプッシュプラグイン
 *
 */
public class TStoreLocalPushPlugin {

	/**
	 * プッシュ設定
	 * 
	 * @param manageId			ID
	 * @param targetDate		通知時間
	 * @param message			通知メッセージ
	 * @return					None
	 * 
	 */
	public static void setNotification(final String manageId, final String targetDate, final String message) {

		synchronized (TStoreLocalPushReceiver.lock) {

			try {
	
				long current = System.currentTimeMillis();
				// SimpleDateFormat built without a zone reads the text in the device's default
				// time zone. If the text does not parse, a ParseException goes to the catch below,
				// and nothing is scheduled or saved.
				long target = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(targetDate).getTime();
				String action = UnityPlayer.currentActivity.getPackageName() + ".ALARM";
				String className = "jp.co.bririnix.ea.tstore.TStoreExtendedUnityPlayerActivity";
				// getIdentifier returns 0 when no drawable has this name, and that 0 is then
				// stored and passed on as the icon.
				int icon = UnityPlayer.currentActivity.getResources().getIdentifier("icon_notification", "drawable", UnityPlayer.currentActivity.getPackageName());
				String title = "엘리멘탈 암즈";
				// Every notification from this plugin shares this id, so showing a new one
				// replaces the one already in the tray.
				int id = 59;
				
			    LocalPushLog.log("TStoreLocalPushPlugin", "setNotification()");
		        LocalPushLog.log("TStoreLocalPushPlugin", "manageId  : " + manageId);
		        LocalPushLog.log("TStoreLocalPushPlugin", "time      : " + target);
		        LocalPushLog.log("TStoreLocalPushPlugin", "action    : " + action);
		        LocalPushLog.log("TStoreLocalPushPlugin", "className : " + className);
		        LocalPushLog.log("TStoreLocalPushPlugin", "icon      : " + icon);
		        LocalPushLog.log("TStoreLocalPushPlugin", "message   : " + message);
		        LocalPushLog.log("TStoreLocalPushPlugin", "title     : " + title);
		        LocalPushLog.log("TStoreLocalPushPlugin", "id        : " + id);
	
				// 通知時間が指定通知時間を過ぎている場合は、設定しない
				if (current < target) {
					
					// ブロードキャストの作成
					Intent broadcast = new Intent();
					broadcast.setClass(UnityPlayer.currentActivity, TStoreLocalPushReceiver.class);
					// PendingIntent matching compares action, type and component but not extras,
					// so the type taken from manageId is what keeps alarms with different ids
					// apart.
					broadcast.setType(manageId);
					broadcast.setAction(action);
					broadcast.putExtra("manageId", manageId);
					broadcast.putExtra("className", className);
					broadcast.putExtra("icon", icon);
					broadcast.putExtra("message", message);
					broadcast.putExtra("title", title);
					broadcast.putExtra("id", id);
					// ブロードキャストのペンディング作成
					PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity, 0, broadcast, 0);
					
					// 時刻設定
					AlarmManager am = (AlarmManager)UnityPlayer.currentActivity.getSystemService(UnityPlayer.currentActivity.ALARM_SERVICE);
					// set() replaces any alarm whose PendingIntent matches, so calling again with
					// the same manageId moves that alarm to the new time.
					am.set(AlarmManager.RTC_WAKEUP, target, pendingIntent);
					
		            // 通知情報を保存
		            String saveText = String.valueOf(target) + "," + manageId + "," + action + "," + className + "," + String.valueOf(icon) + "," + URLEncoder.encode(message, "UTF-8") + "," + title + "," + String.valueOf(id);
		            
		            // The record above is read back by position: 0 time, 1 manageId, 2 action, 3
		            // className, 4 icon, 5 message (URL-encoded, so it holds no comma), 6 title, 7 id.
		            // Change the order only together with cancelNotification and the receiver.
		            SharedPreferences pref = UnityPlayer.currentActivity.getSharedPreferences("jp.co.bririnix.androidlocalpush.tstore.prefs", UnityPlayer.currentActivity.MODE_PRIVATE);
		            SharedPreferences.Editor editor = pref.edit();
		            // Because the key is manageId, a second call for the same id overwrites the
		            // earlier record, leaving one record per id.
		            editor.putString(manageId, saveText);
		            // commit() writes synchronously while the lock is still held, so the receiver
		            // never reads a half-saved file.
		            editor.commit();
					
				}

			} catch (Exception e) {
				// Any failure is swallowed; the stack trace appears only while logging is enabled.
				if (LocalPushLog.enabled) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 通知キャンセル
	 * 
	 * @param cancelManageId	ID
	 * @return					None
	 * 
	 */
	public static void cancelNotification(final String cancelManageId) {

		synchronized (TStoreLocalPushReceiver.lock) {
	
			try {
	
			    LocalPushLog.log("TStoreLocalPushPlugin", "cancelNotification()");
		        LocalPushLog.log("TStoreLocalPushPlugin", "cancelManageId : " + cancelManageId);

		        // プリファレンス取得
		        SharedPreferences pref = UnityPlayer.currentActivity.getSharedPreferences("jp.co.bririnix.androidlocalpush.tstore.prefs", UnityPlayer.currentActivity.MODE_PRIVATE);
	
	        	// プリファレンスキャンセル
		        Map<String, ?> map = pref.getAll();
		        // The match is made on field 1 of each record, not on the key; an id with no
		        // record changes nothing.
		        for (Map.Entry<String, ?> data : map.entrySet()) {
		        	try {
		        	
			            // 通知情報を読込
			            String loadText = String.valueOf(data.getValue());
			            // split(",", 0) drops trailing empty fields, so a short record throws
			            // ArrayIndexOutOfBoundsException here or below, and the inner catch skips
			            // it.
			            String loadManageId = loadText.split(",", 0)[1];
		            
			            if (loadManageId.equals(cancelManageId)) {
		            	
				            // 通知情報を読込
				            String loadAction = loadText.split(",", 0)[2];
				            String loadClassName = loadText.split(",", 0)[3];
				            int loadIcon = Integer.parseInt(loadText.split(",", 0)[4]);
				            // The message stays URL-encoded here, which does not matter for the
				            // cancel because extras play no part in matching.
				            String loadMessage = loadText.split(",", 0)[5];
				            String loadTitle = loadText.split(",", 0)[6];
				            int loadId = Integer.parseInt(loadText.split(",", 0)[7]);
		            	
					        // ブロードキャストの作成
							Intent broadcast = new Intent();
							broadcast.setClass(UnityPlayer.currentActivity, TStoreLocalPushReceiver.class);
							broadcast.setType(loadManageId);
							broadcast.setAction(loadAction);
							broadcast.putExtra("manageId", loadManageId);
							broadcast.putExtra("className", loadClassName);
							broadcast.putExtra("icon", loadIcon);
							broadcast.putExtra("message", loadMessage);
							broadcast.putExtra("title", loadTitle);
							broadcast.putExtra("id", loadId);
							// ブロードキャストのペンディング作成
							PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity, 0, broadcast, 0);
							// プッシュキャンセル
							AlarmManager amCancel = (AlarmManager)UnityPlayer.currentActivity.getSystemService(UnityPlayer.currentActivity.ALARM_SERVICE);
							amCancel.cancel(pendingIntent);
							// 通知情報削除
							SharedPreferences.Editor editor = pref.edit();
							editor.remove(loadManageId);
							editor.commit();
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
        		// This catch covers failures outside the loop, such as a missing activity.
        		if (LocalPushLog.enabled) {
        			e.printStackTrace();
        		}
			}
        }
	}

	/**
	 * ログ表示抑制
	 * 
	 * @param None
	 * @return	None
	 * 
	 */
	public static void disableLog() {
		// LocalPushLog.enabled is static, so this also silences the receiver's stack traces.
		LocalPushLog.enabled = false;
	}

	/**
	 * ログ表示
	 * 
	 * @param None
	 * @return	None
	 * 
	 */
	public static void enableLog() {
		LocalPushLog.enabled = true;
	}
}
