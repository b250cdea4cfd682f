/*
 * Holds the push notification checks each flavour runs, with the flavour's notification class,
 * receiver and constants passed in by its subclass. start builds an activity from a launch intent
 * and initializes a new notification object through reflection. push hands an intent to the
 * receiver, then builds and runs the service it started. game makes reflective calls on the
 * notification class, and unity and posted read what reached the game and the status bar. Each
 * test begins with start, since the object it makes is the one GetInstance returns.
 */
package jp.co.bririnix.ea001;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The GCM jobs, run once per flavour by its subclass (in the flavour's package) with the flavour's
 * classes and constants. The game reaches the notification class by name, as Unity does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GcmFlavourCase {

	/**
	 * The action that registration answers arrive with; a subclass also uses it to find
	 * registration receivers.
	 */
	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	final Class<?> notification;
	final Class<? extends BroadcastReceiver> receiver;
	final String senderId, activityName, title, ticker;
	final int notificationId;
	/**
	 * The application context the receiver and the services run in, whose started services the
	 * checks read.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	protected GcmFlavourCase(Class<?> notification, Class<? extends BroadcastReceiver> receiver, String senderId,
			int notificationId, String activityName, String title, String ticker) {
		this.notification = notification;
		this.receiver = receiver;
		this.senderId = senderId;
		this.notificationId = notificationId;
		this.activityName = activityName;
		this.title = title;
		this.ticker = ticker;
	}

	/** The game's call on target (null: a static method). */
	protected Object game(Object target, String method, Object... args) throws Exception {
		// Takes the first public method with that name, so overloads are not told apart, and the
		// arguments must fit its parameters.
		for (Method m : notification.getMethods()) {
			if (m.getName().equals(method)) {
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	/** The game starts (launched by launch) and initializes a new notification object. */
	protected Object start(Intent launch, String expectedId) throws Exception {
		// The launch intent becomes the activity's intent, where Initialize reads push_id.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class, launch).setup().get();
		// Cleared so that only a service started by this Initialize is seen.
		shadowOf(app).clearStartedServices();
		Object n = notification.getDeclaredConstructor().newInstance();
		// Initialize returns the stored registration id, which is empty before any registration.
		assertEquals(expectedId, game(n, "Initialize", "Push"));
		// The new object is the one GetInstance hands back.
		assertSame(n, game(null, "GetInstance"));
		return n;
	}

	/** Plays the push server: intent reaches the flavour's receiver, which starts its service. */
	@SuppressWarnings("unchecked")
	protected void push(Intent intent) throws Exception {
		// Cleared so that the service found next is the one this receiver started.
		shadowOf(app).clearStartedServices();
		receiver.getDeclaredConstructor().newInstance().onReceive(app, intent);
		Intent started = shadowOf(app).getNextStartedService();
		// Builds the service the receiver started, with that same intent.
		Class<?> cls = Class.forName(started.getComponent().getClassName());
		ServiceController<? extends Service> service = Robolectric.buildService((Class<? extends Service>) cls, started);
		service.create().startCommand(0, 1);
		// The service's work runs on its own looper, read from its mServiceLooper field, so that
		// looper is idled before destroy.
		shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
		service.destroy();
	}

	protected static List<String> unity() {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			out.add(item.msg);
		}
		return out;
	}

	protected Notification posted() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(notificationId);
	}

	@Test
	public void initializeRegistersOnceThenReturnsStoredId() throws Exception {
		Object n = start(new Intent().putExtra("push_id", "p7"), "");
		Intent register = shadowOf(app).getNextStartedService();
		// The first start registers with the flavour's sender id.
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals(senderId, register.getStringExtra("sender"));
		assertEquals("p7", game(n, "GetPushID"));

		push(new Intent(REGISTRATION).putExtra("registration_id", "reg-1"));
		// A later start returns the id from the registration answer and registers no more.
		n = start(new Intent(), "reg-1");
		assertNull(shadowOf(app).getNextStartedService());
		// Launched without push_id, there is no push id.
		assertNull(game(n, "GetPushID"));
	}

	@Test
	public void registrationAnswersReachTheGame() throws Exception {
		start(new Intent(), "");
		push(new Intent(REGISTRATION).putExtra("registration_id", "reg-2"));
		// An error answer sends nothing to the game.
		push(new Intent(REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		// The unregister answer reports the stored id.
		push(new Intent(REGISTRATION).putExtra("unregistered", app.getPackageName()));
		assertEquals(List.of("Push.registered(reg-2)", "Push.unregistered(reg-2)"), unity());
		// The next start reports no stored id, so unregistering cleared it.
		start(new Intent(), "");
	}

	@Test
	public void messageReachesTheGameAndTheStatusBar() throws Exception {
		start(new Intent(), "");
		String json = "{\"noticeMessage\":\"体力が回復しました\",\"pushId\":\"p9\"}";
		push(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("message", Base64.encodeToString(json.getBytes("UTF-8"), Base64.DEFAULT)));
		assertEquals(List.of("Push.receiveMessage(体力が回復しました)"), unity());
		Notification posted = posted();
		assertEquals(title, posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("体力が回復しました", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(ticker, posted.tickerText.toString());
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		// Tapping opens the flavour's activity with the push id.
		assertEquals(activityName, tap.getComponent().getClassName());
		assertEquals("p9", tap.getStringExtra("push_id"));
	}

	@Test
	public void emptyOrUndecodableMessageGivesEmptyTextAndNoNotification() throws Exception {
		start(new Intent(), "");
		// An empty message, one that is not Base64, and Base64 of text that is not JSON.
		for (String message : new String[] { "", "%%%", Base64.encodeToString("not json".getBytes(), Base64.DEFAULT) }) {
			push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));
		}
		assertEquals(List.of("Push.receiveMessage()", "Push.receiveMessage()", "Push.receiveMessage()"), unity());
		// None of them posts a notification.
		assertNull(posted());
	}

	@Test
	public void pushIdCanBeReadSetAndCleared() throws Exception {
		Object n = start(new Intent().putExtra("push_id", "p1"), "");
		// The launch intent's push_id is present until cleared.
		assertEquals(true, game(n, "HasPushID"));
		game(n, "ClearPushID");
		assertEquals(false, game(n, "HasPushID"));
		assertNull(game(n, "GetPushID"));
		// SetPushID replaces the cleared id.
		game(n, "SetPushID", "p2");
		assertEquals(true, game(n, "HasPushID"));
		assertEquals("p2", game(n, "GetPushID"));
	}
}
