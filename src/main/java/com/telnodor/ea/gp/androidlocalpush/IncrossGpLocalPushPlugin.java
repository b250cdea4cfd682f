/*
 * Static entry points, called from Unity, that schedule and cancel local notifications through
 * AlarmManager. setNotification schedules a broadcast to IncrossGpLocalPushReceiver at a given
 * local time. It also saves a comma-separated record under the manage id in shared preferences.
 * With that record the receiver can schedule the alarm again after boot, and cancelNotification
 * can rebuild the matching PendingIntent. Both methods hold the receiver's static lock, so they
 * don't interleave with its reads and writes of the same preferences.
 */
package com.telnodor.ea.gp.androidlocalpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.unity3d.player.UnityPlayer;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Map;

import jp.co.bririnix.androidlocalpush.LocalPushLog;

public class IncrossGpLocalPushPlugin
{
	
	/**
	 * Sets the flag that also gates the stack traces printed on errors here and in the receiver.
	 */
	public static void enableLog()
	{
		jp.co.bririnix.androidlocalpush.LocalPushLog.enabled = true;
	}

	public static void disableLog()
	{
		jp.co.bririnix.androidlocalpush.LocalPushLog.enabled = false;
	}

	public static void setNotification( String manageId, String dateTime, String message )
	{
		synchronized( com.telnodor.ea.gp.androidlocalpush.IncrossGpLocalPushReceiver.lock )
		{
			try
			{
				long nowTime = System.currentTimeMillis();
				// dateTime is parsed in the device's default time zone. Text that doesn't match
				// yyyy-MM-dd HH:mm:ss throws, is caught below, and nothing is scheduled.
				long setTime = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ).parse( dateTime ).getTime();
				// For package com.telnodor.ea.gp this gives "com.telnodor.ea.gp.ALARM".
				String action = UnityPlayer.currentActivity.getPackageName() + ".ALARM";
				// Gives 0 when the app has no drawable named icon_notification.
				int drawableId = UnityPlayer.currentActivity.getResources().getIdentifier( "icon_notification" , "drawable", UnityPlayer.currentActivity.getPackageName() );
		
				LocalPushLog.log( "IncrossGpLocalPushPlugin", "setNotification()" );
				LocalPushLog.log( "IncrossGpLocalPushPlugin", "manageId  : " + manageId );
				LocalPushLog.log( "IncrossGpLocalPushPlugin", "time      : " + setTime );
				LocalPushLog.log( "IncrossGpLocalPushPlugin", "action    : " + action );
				LocalPushLog.log( "IncrossGpLocalPushPlugin", "className : " + "com.telnodor.ea.gp.IncrossGpExtendedUnityPlayerActivity" );
				LocalPushLog.log( "IncrossGpLocalPushPlugin", "icon      : " + drawableId );
				LocalPushLog.log( "IncrossGpLocalPushPlugin", "message   : " + message );
				LocalPushLog.log( "IncrossGpLocalPushPlugin", "title     : " + "엘리멘탈 암즈" );
				LocalPushLog.log( "IncrossGpLocalPushPlugin", "id        : " + 63 );
		
				// A time at or before now silently schedules and stores nothing.
				if( nowTime < setTime  ) {
		
					Intent intent = new Intent();
					intent.setClass( UnityPlayer.currentActivity, com.telnodor.ea.gp.androidlocalpush.IncrossGpLocalPushReceiver.class );
					// PendingIntents are matched by action, type and class but not by extras, and
					// every alarm uses request code 0. Using the manage id as the MIME type
					// therefore keeps one PendingIntent per id, and cancelNotification rebuilds
					// the same type and action to find it.
					intent.setType( manageId );									/// フィルタを特定するために使う
					intent.setAction( action );
					intent.putExtra( "manageId", manageId );
					intent.putExtra( "className", "com.telnodor.ea.gp.IncrossGpExtendedUnityPlayerActivity" );
					intent.putExtra( "icon", drawableId );
					intent.putExtra( "message", message );
					intent.putExtra( "title",   "엘리멘탈 암즈"  );
					intent.putExtra( "id",      63 );
		
					PendingIntent sender = PendingIntent.getBroadcast( UnityPlayer.currentActivity, 0, intent, 0 );
					AlarmManager am = ( AlarmManager )UnityPlayer.currentActivity.getSystemService( UnityPlayer.currentActivity.ALARM_SERVICE );
		
					// RTC_WAKEUP takes a wall-clock time in milliseconds and wakes the device when
					// the alarm fires. Setting an alarm for an equal PendingIntent replaces the
					// earlier one.
					am.set( AlarmManager.RTC_WAKEUP, setTime, sender );
		
					// Record layout, split by position in cancelNotification and the receiver:
					// setTime,manageId,action,className,icon,message,title,id. The message is
					// URL-encoded; no other field may contain a comma.
					String spText = setTime + "," + manageId + "," + action + "," + "com.telnodor.ea.gp.IncrossGpExtendedUnityPlayerActivity" + "," + drawableId + "," + URLEncoder.encode( message, "UTF-8" ) + "," + "엘리멘탈 암즈" + "," + 63;
					// Keyed by manage id, so a later call with the same id overwrites the stored
					// record.
					SharedPreferences prefs = UnityPlayer.currentActivity.getSharedPreferences( "com.telnodor.ea.gp.androidpush.prefs", Context.MODE_PRIVATE );
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString( manageId, spText );
					editor.commit();
				}
		
			}
			catch ( Exception e )
			{
				if( LocalPushLog.enabled )  {
					e.printStackTrace();
				}
			}
		}
	}

	public static void cancelNotification( String cancelManageId )
	{
		synchronized( com.telnodor.ea.gp.androidlocalpush.IncrossGpLocalPushReceiver.lock )
		{
			try
			{
				LocalPushLog.log( "IncrossGpLocalPushPlugin", "cancelNotification()" );
				LocalPushLog.log( "IncrossGpLocalPushPlugin", "cancelManageId : " + cancelManageId );
		
				SharedPreferences lPrefs = UnityPlayer.currentActivity.getSharedPreferences( "com.telnodor.ea.gp.androidpush.prefs", Context.MODE_PRIVATE );
				Map<String,?> spList = lPrefs.getAll();
				// Scans every stored record instead of looking up the key, and matches on field 1
				// of each split value.
				Iterator lIte = spList.entrySet().iterator();
				Map.Entry lMap = null;
				while( lIte.hasNext() ) {
					try
					{
						lMap = ( Map.Entry )lIte.next();
						String lSPValue = String.valueOf( lMap.getValue() );
						// split with limit 0 drops trailing empty fields. A record with fewer than
						// eight fields throws when indexed.
						String[] strAry = lSPValue.split(",",0);
						String manageId        = strAry[1];
						if( manageId.equals( cancelManageId ) ) {
							String action     = strAry[2];
							String className  = strAry[3];
							int drawableId    = Integer.parseInt( strAry[4] );
							// The message stays URL-encoded here. That doesn't matter, because
							// extras take no part in PendingIntent matching; only type, action and
							// class must equal the scheduled ones.
							String message    = strAry[5];
							String title      = strAry[6];
							int id            = Integer.parseInt( strAry[7] );
						
							Intent intent = new Intent();
							intent.setClass( UnityPlayer.currentActivity, com.telnodor.ea.gp.androidlocalpush.IncrossGpLocalPushReceiver.class );
							intent.setType(  manageId );									/// フィルタを特定するために使う
							intent.setAction(action );
							intent.putExtra( "manageId", manageId );
							intent.putExtra( "className", className );
							intent.putExtra( "icon", drawableId );
							intent.putExtra( "message", message );
							intent.putExtra( "title", title );
							intent.putExtra( "id", id );
							PendingIntent lPenIntent = PendingIntent.getBroadcast( UnityPlayer.currentActivity, 0, intent, 0 );
							AlarmManager lAlmMgr = ( AlarmManager )UnityPlayer.currentActivity.getSystemService( UnityPlayer.currentActivity.ALARM_SERVICE );
							// Cancels the alarm that matches, and the stored record is removed
							// afterwards.
							lAlmMgr.cancel( lPenIntent );
						
							Editor lEdt = lPrefs.edit();
							lEdt.remove( manageId );
							lEdt.commit();
						}
					}
					catch ( Exception e )
					{
						// A malformed record is skipped, so the scan still reaches the one to
						// cancel.
						if( LocalPushLog.enabled )  {
							e.printStackTrace();
						}
					}
				}
			}
			catch ( Exception e )
			{
				if( LocalPushLog.enabled )  {
					e.printStackTrace();
				}
			}
		}
	}
	
}
