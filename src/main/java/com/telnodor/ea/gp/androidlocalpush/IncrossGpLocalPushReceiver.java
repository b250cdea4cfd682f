/*
 * Handles two kinds of broadcast under the lock shared with IncrossGpLocalPushPlugin. On boot
 * completed or power connected it walks the stored records: it schedules each future one again and
 * deletes past ones. Any other broadcast is a fired alarm. That alarm is turned into a
 * notification that launches the named activity, and its record is then removed. Any failure is
 * swallowed.
 */
package com.telnodor.ea.gp.androidlocalpush;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.support.v4.app.NotificationCompat;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;

import jp.co.bririnix.androidlocalpush.LocalPushLog;

public class IncrossGpLocalPushReceiver extends BroadcastReceiver {
	
	/**
	 * Static monitor that is also taken by the plugin's setNotification and cancelNotification.
	 */
	public static Object lock = new Object();

	@Override
	public void onReceive( Context context, Intent intent ) {
		synchronized( lock )
		{
			
			String className = null;
			String message = null;
			String title = null;
			int drawableId = 0;
			int id = 0;
			NotificationManager nm = null;
			Notification notif = null;
			try {
				// An intent with no action makes getAction() return null and throw here. The outer
				// catch then swallows it, and nothing is done.
				if(( intent.getAction().equals( Intent.ACTION_BOOT_COMPLETED ) ) ||
				   ( intent.getAction().equals( Intent.ACTION_POWER_CONNECTED ) ) ) {
					
					// A reboot clears AlarmManager alarms, so the stored records are the only
					// source for scheduling them again.
					long nowTime = System.currentTimeMillis();
					SharedPreferences prefs = context.getSharedPreferences( "com.telnodor.ea.gp.androidpush.prefs", Context.MODE_PRIVATE );
					Map<String,?> spList = prefs.getAll();
					Iterator ite = spList.entrySet().iterator();
					Map.Entry map = null;
					while( ite.hasNext() ) {
						try {
							map = ( Map.Entry )ite.next();
							String spValue = String.valueOf( map.getValue() );
							String[] strAry = spValue.split(",",0);
							long setTime      = Long.parseLong( strAry[0] );
							String manageId   = strAry[1];
							String action     = strAry[2];
							className         = strAry[3];
							drawableId        = Integer.parseInt( strAry[4] );
							// The message was URL-encoded when it was stored, so it is decoded
							// before going back into an extra.
							message           = URLDecoder.decode( strAry[5], "UTF-8" );
							title             = strAry[6];
							id                = Integer.parseInt( strAry[7] );
						
							// A record whose time has passed is deleted, not shown late.
							if( nowTime < setTime  ) {
								Intent lInt = new Intent();
								lInt.setClass( context, com.telnodor.ea.gp.androidlocalpush.IncrossGpLocalPushReceiver.class );
								lInt.setType(  manageId );									/// フィルタを特定するために使う
								lInt.setAction(action );
								lInt.putExtra( "manageId", manageId );
								lInt.putExtra( "className", className );
								lInt.putExtra( "icon", drawableId );
								lInt.putExtra( "message", message );
								lInt.putExtra( "title", title );
								lInt.putExtra( "id", id );
								// Built with the same type, action and class as in
								// setNotification, so this PendingIntent matches the one
								// cancelNotification rebuilds.
								PendingIntent lPenInt = PendingIntent.getBroadcast( context, 0, lInt, 0 );
								AlarmManager lAlmMgr = ( AlarmManager )context.getSystemService( context.ALARM_SERVICE );
								lAlmMgr.set( AlarmManager.RTC_WAKEUP, setTime, lPenInt );
							}
							else {
								Editor edt = prefs.edit();
								edt.remove( manageId );
								edt.commit();
							}
						}
						catch( Exception e ) {
							// A malformed record is skipped, so the records after it are still set
							// again.
							if( LocalPushLog.enabled )  {
								e.printStackTrace();
							}
						}
					}
				}
				else {
					// This is a fired alarm. Its fields come from the extras set by
					// setNotification or by the reschedule above, and a missing icon or id
					// defaults to 0.
					String manageId   = intent.getStringExtra( "manageId" );
					className         = intent.getStringExtra( "className" );
					drawableId        = intent.getIntExtra(  "icon", 0 );
					message           = intent.getStringExtra( "message" );
					title             = intent.getStringExtra( "title" );
					id                = intent.getIntExtra( "id", 0 );

					nm = ( NotificationManager )context.getSystemService( context.NOTIFICATION_SERVICE );
					
					Intent lInt = new Intent();
					// Opens the named activity in this app with a launcher intent. Request code 0
					// and flags 0 make every local notification share one PendingIntent.
					lInt.setClassName( context.getPackageName(), className );
					lInt.setAction( Intent.ACTION_MAIN );
					lInt.addCategory( Intent.CATEGORY_LAUNCHER );
					PendingIntent penInt = PendingIntent.getActivity( context.getApplicationContext(), 0, lInt, 0 );
					NotificationCompat.Builder builder = new NotificationCompat.Builder( context );
					builder.setSmallIcon( drawableId );
					builder.setTicker( message );
					builder.setWhen( System.currentTimeMillis() );
					builder.setAutoCancel( true );
					builder.setContentTitle( title );
					builder.setContentText( message );
					builder.setContentIntent( penInt );
					notif = builder.build();
					// Posting under the stored id, which is 63 from the plugin, replaces any shown
					// notification with that id, a GCM one included.
					nm.notify( id, notif );
					
					/// 処理済みメッセージをSharedPreferencesより削除する
					SharedPreferences deletePrefs = context.getSharedPreferences( "com.telnodor.ea.gp.androidpush.prefs", Context.MODE_PRIVATE );
					Editor deleteEdt = deletePrefs.edit();
					// Removing the record keeps the boot pass from scheduling an alarm that has
					// already fired.
					deleteEdt.remove( manageId );
					deleteEdt.commit();
				}
			}
			catch( Exception e ) {
				/// do nothing
			}
			
		}
		
	}
}
