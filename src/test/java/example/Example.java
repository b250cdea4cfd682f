/*
 * Plays the game's side against a local GameServer under Robolectric. It points the debug domain
 * at the server and launches the paid Google Play activity. It then drives a footer part, a
 * web-view part, a local push, GCM registration with a push message, and a purchase cancelled at
 * the store. After each step, game() drains the main looper and prints the entries logged under
 * the tag Unity since the previous step.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import gameserver.GameServer;

import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.bririnix.androidlocalpush.LocalPushPlugin;
import jp.co.bririnix.androidlocalpush.LocalPushReceiver;
import jp.co.bririnix.billing.v3.BillingManager;
import jp.co.bririnix.ea.ExtendedUnityPlayerActivity;
import jp.co.bririnix.ea.SystemInfo;
import jp.co.bririnix.ea001.GCMIntentService;
import jp.co.bririnix.ea001.GCMNotification;
import jp.co.bririnix.ea001.GCMReceiver;

import net.talveren.unitywebview.PluginLayout;
import net.talveren.unitywebview.WebViewPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The game's part, played as its C# would, under Robolectric: starts the launcher activity and
 * calls the plug-in, printing each message the game receives. Not part of the test run: see the
 * README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	/**
	 * Index of the first Unity log entry not yet printed; it is kept across steps so each step
	 * shows only its own messages.
	 */
	private int printed = 0;

	/** Prints what the game received since the last call. */
	private void game(String step) {
		// Runs the UI tasks the plugin queued with runOnUiThread, so their messages are already
		// logged when the log is read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + step);
		java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		for (; printed < logs.size(); printed++) {
			System.out.println("   game <- " + logs.get(printed).msg);
		}
	}

	@Test
	public void run() throws Exception {
		GameServer server = new GameServer();
		SystemInfo.SetDebugDomain("127.0.0.1:" + server.port);
		// There is only one base URL, so the plugin's urls index, the server target, must be 0.
		String[] urls = {"http://127.0.0.1:" + server.port + "/"};

		Activity activity = Robolectric.buildActivity(ExtendedUnityPlayerActivity.class).setup().get();
		game("launcher started, Google Play paid: " + SystemInfo.IsGooglePlayPaid());

		WebViewPlugin footer = new WebViewPlugin();
		footer.Init("Footer", 6, false, 0, urls);
		footer.SetVisibility(true, false);
		game("footer part shown");
		// The footer button exists only once the queued setup and visibility tasks have run, which
		// the previous game() call guarantees.
		activity.findViewById(PluginLayout.PLUGIN_LAYOUT_ID_FOOTER_BUTTON_01).performClick();
		game("footer button 1 tapped");

		WebViewPlugin page = new WebViewPlugin();
		page.Init("WebView", 0, true, 128, urls);
		page.LoadURL(urls[0] + "mypage", "1001", "session-1");
		page.LoadURL("http://ea.twitterto.localhost:80/?text=hello", null, "session-1");
		game("web view part loads its page, then an SNS link");

		new LocalPushPlugin();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 60000));
		LocalPushPlugin.setNotification("1", time, "スタミナが全回復しました");
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// Takes the intent of the next scheduled alarm and gives it straight to the receiver
		// instead of waiting a minute.
		Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		new LocalPushReceiver().onReceive(activity, alarm);
		game("local push set for " + time + ", and its alarm went off");
		printNotification(activity, 46);

		GCMNotification push = new GCMNotification();
		System.out.println("   GCM Initialize -> \"" + push.Initialize("Push") + "\"");
		deliver(activity, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "example-reg-id"));
		String json = "{\"noticeMessage\":\"イベントが始まりました\",\"pushId\":\"42\"}";
		// The message is Base64 of UTF-8 JSON, and the DEFAULT flags match the ones Base64Decoder
		// uses to read it.
		deliver(activity, new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("message", Base64.encodeToString(json.getBytes("UTF-8"), Base64.DEFAULT)));
		game("GCM registered and a push message arrived (played as Google's server would)");
		printNotification(activity, 46);

		KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
		// A new 1024-bit RSA key pair is made on each run, and its encoded public key goes to
		// BillingManager as Base64.
		keys.initialize(1024);
		BillingManager.GetInstance().initilalize(
				java.util.Base64.getEncoder().encodeToString(keys.generateKeyPair().getPublic().getEncoded()));
		page.LoadURL("view/connectpayment.html?productid=item001", null, "session-1");
		// Polls up to 500 times, 10 ms apart (about 5 s), idling the looper each time. The nonce
		// request goes over HTTP, and its result reaches BillingManager through a main-looper
		// handler before the store screen starts.
		for (int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivityForResult() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		Intent store = shadowOf(activity).getNextStartedActivityForResult().intent;
		System.out.println("   store's purchase screen: " + store.getStringExtra("ITEM_ID")
				+ ", payload " + store.getStringExtra("DEVELOPER_PAYLOAD"));
		// Goes through CustomUnityPlayerActivity.onActivityResult to
		// BillingManager.handleActivityResult, with no data.
		shadowOf(activity).receiveResult(store, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("   dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		game("purchase started from the page and cancelled at the store");
		server.stop();
	}

	/** Plays Google's push server: the intent reaches the receiver, which starts the service. */
	private void deliver(Activity activity, Intent intent) {
		// Cleared first so that getNextStartedService returns the service this receive started,
		// not an earlier one.
		shadowOf(activity.getApplication()).clearStartedServices();
		new GCMReceiver().onReceive(activity, intent);
		Intent started = shadowOf(activity.getApplication()).getNextStartedService();
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create().get();
		service.onStartCommand(started, 0, 1);
		// Idles the service's own looper, read from its mServiceLooper field, so the intent is
		// handled before onDestroy.
		shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
		service.onDestroy();
	}

	private void printNotification(Activity activity, int id) {
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns null when nothing was posted under that id, and then the next line throws.
		Notification n = shadowOf(nm).getNotification(id);
		System.out.println("   status bar: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
				+ " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}
}
