/*
 * Runs the scheduling, receiving and log-switch checks that every local push plugin flavour
 * shares. Each check takes the flavour's setter, canceller, receiver and constants as arguments,
 * so one body serves all flavours. The plugins find their context through
 * UnityPlayer.currentActivity, so schedule and receive each put a freshly built activity there
 * before calling them. prefs and alarmManager then read that same activity's SharedPreferences and
 * shadowed AlarmManager. Stored records are checked by their keys, which are the manageIds passed
 * in, and scheduled alarms by the manageId each PendingIntent carries as its intent type.
 */
package jp.co.bririnix.androidlocalpush;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

/** LocalPushPlugin, and the checks every local push plugin's test shares. */
@RunWith(RobolectricTestRunner.class)
public class LocalPushPluginTest {

	/**
	 * The comma and the percent sign must come through storage, the alarm and the notification
	 * unchanged, as the text assertions in receive check.
	 */
	public static final String MSG = "体力が回復しました, 50% OFF";

	/** A plugin's setNotification(manageId, time, message). */
	public interface Setter {
		/**
		 * A single-method interface, so a flavour's static setNotification fits as a method
		 * reference.
		 */
		void set(String manageId, String time, String message);
	}

	@Test
	public void localPushPlugin() throws Exception {
		// The main flavour's prefs file, activity, notification id 46 and title; each flavour test
		// passes its own.
		schedule(LocalPushPlugin::setNotification, LocalPushPlugin::cancelNotification, "jp.co.bririnix.androidlocalpush.prefs");
		receive(LocalPushPlugin::setNotification, new LocalPushReceiver(), "jp.co.bririnix.androidlocalpush.prefs",
				"jp.co.bririnix.ea.ExtendedUnityPlayerActivity", 46, "アームズ");
		logSwitch(LocalPushPlugin::enableLog, LocalPushPlugin::disableLog);
	}

	public static String at(long fromNowMs) {
		// Uses the same pattern and default time zone as the parse in schedule; at(3600_000)
		// called at 10:00:00.437 gives a string ending 11:00:00, dropping the milliseconds.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + fromNowMs));
	}

	static SharedPreferences prefs(String name) {
		return UnityPlayer.currentActivity.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	static AlarmManager alarmManager() {
		return (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
	}

	/** The manageIds (intent types) of the alarms set, earliest first. */
	static List<String> alarmIds() {
		List<String> ids = new ArrayList<>();
		for (ScheduledAlarm a : shadowOf(alarmManager()).getScheduledAlarms()) {
			// The plugin's PendingIntent keeps the manageId as its intent type, read back here
			// from the shadow's saved intent.
			ids.add(shadowOf(a.operation).getSavedIntent().getType());
		}
		return ids;
	}

	/**
	 * setNotification stores and sets only future times; cancelNotification cancels and drops one
	 * record and leaves the other, past a malformed record ("0" is read first).
	 */
	public static void schedule(Setter set, Consumer<String> cancel, String prefsName) throws Exception {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		String soon = at(3600_000);
		set.set("a", soon, MSG);
		set.set("b", at(7200_000), MSG);
		// A past time and an unparsable one; neither may be stored or scheduled, as the next two
		// assertions show.
		set.set("past", "2000-01-01 00:00:00", MSG);
		set.set("bad", "tomorrow", MSG);
		assertEquals(Set.of("a", "b"), prefs(prefsName).getAll().keySet());
		assertEquals(List.of("a", "b"), alarmIds());
		// Parsing the string back gives the whole-second instant the plugin must schedule, because
		// at() dropped the milliseconds.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(soon).getTime(),
				shadowOf(alarmManager()).peekNextScheduledAlarm().triggerAtTime);

		// A record not in the plugins' format; cancelling "a" must get past it and leave it
		// stored.
		prefs(prefsName).edit().putString("0", "broken").commit();
		cancel.accept("a");
		assertEquals(Set.of("0", "b"), prefs(prefsName).getAll().keySet());
		assertEquals(List.of("b"), alarmIds());
	}

	/**
	 * The receiver posts the alarm's notification (opening the flavour's activity) and drops its
	 * record; after a reboot it sets the future alarms again, with their messages, past a
	 * malformed record, and drops the due records.
	 */
	public static void receive(Setter set, BroadcastReceiver receiver, String prefsName,
			String activity, int notificationId, String title) {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = act;
		// Starting empty leaves only the "r" record and its alarm, so the next alarm peeked is
		// that one.
		prefs(prefsName).edit().clear().commit();
		alarmManager().cancelAll();
		set.set("r", at(3600_000), MSG);
		// Hands the receiver the alarm's saved intent directly, as the alarm firing would.
		receiver.onReceive(act, shadowOf(shadowOf(alarmManager()).peekNextScheduledAlarm().operation).getSavedIntent());
		Notification n = shadowOf((NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(notificationId);
		assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(MSG, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(activity, shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(prefs(prefsName).getAll().isEmpty());

		set.set("c", at(3600_000), MSG);
		// Adds a record the boot handling must treat as due and drop, plus a malformed one it must
		// skip and keep.
		prefs(prefsName).edit().putString("old", "1000,old,x.ALARM," + activity + ",0,old," + title + "," + notificationId)
				.putString("0", "broken").commit();
		// With alarms cleared first, any alarm for "c" found afterwards can only come from the
		// boot handling.
		alarmManager().cancelAll();
		receiver.onReceive(act, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(Set.of("0", "c"), prefs(prefsName).getAll().keySet());
		assertEquals(List.of("c"), alarmIds());
		// Firing the re-set alarm shows that its message was restored from the stored record.
		receiver.onReceive(act, shadowOf(shadowOf(alarmManager()).peekNextScheduledAlarm().operation).getSavedIntent());
		n = shadowOf((NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(notificationId);
		assertEquals(MSG, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	/** enableLog / disableLog switch LocalPushLog on and off. */
	public static void logSwitch(Runnable enable, Runnable disable) {
		enable.run();
		LocalPushLog.log("LocalPushTest", "on");
		disable.run();
		LocalPushLog.log("LocalPushTest", "off");
		// ShadowLog captures android.util.Log output, so only the line logged while logging was
		// enabled should be there.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LocalPushTest");
		assertEquals(1, logs.size());
		assertEquals("on", logs.get(0).msg);
	}
}
