/*
 * Builds each flavour's activity with Robolectric and checks what its start, new intents, pause,
 * resume, focus, purchase results and alert dialogs do. The effects are read from SystemInfo, the
 * flavour's notification class, the web view list and BillingManager. Each FLAVOURS row gives an
 * activity, the connect app id it sets and the class that receives its push id; the pause and
 * focus checks loop over only the first OWN_CODE rows. Statics the activities change are reset
 * after every test. await lets a test wait on the main looper, and unity reads what was sent to
 * the game.
 */
package jp.co.bririnix.ea;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.telnodor.ea.gp.IncrossGpExtendedUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.bririnix.billing.v3.BillingManager;
import jp.co.bririnix.ea.au.pass.AuExtendedUnityPlayerActivity;
import jp.co.bririnix.ea.gp.free.GpFreeExtendedUnityPlayerActivity;
import jp.co.bririnix.ea.test.TestExtendedUnityPlayerActivity;
import jp.co.bririnix.ea.tstore.TStoreExtendedUnityPlayerActivity;

import net.talveren.unitywebview.BlackView;
import net.talveren.unitywebview.WebViewPlugin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The game's activities, one case per flavour where their code differs. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

	/** Activity, the connect app id it leaves set, its GCMNotification. Each id differs from the one before. */
	static final Object[][] FLAVOURS = {
		{ TestExtendedUnityPlayerActivity.class, "46", "jp.co.bririnix.ea001.test.TestGCMNotification" },
		{ AuExtendedUnityPlayerActivity.class, "49", "jp.co.bririnix.ea001.au.pass.AuGCMNotification" },
		{ ExtendedUnityPlayerActivity.class, "46", "jp.co.bririnix.ea001.GCMNotification" },
		{ GpFreeExtendedUnityPlayerActivity.class, "65", "jp.co.bririnix.ea001.gp.free.GpFreeGCMNotification" },
		{ TStoreExtendedUnityPlayerActivity.class, "59", "jp.co.bririnix.ea001.tstore.TStoreGCMNotification" },
		{ IncrossGpExtendedUnityPlayerActivity.class, "63", "com.telnodor.ea.gp.IncrossGpGCMNotification" },
	};
	/** The first four have their own pause, resume and focus code; TStore and IncrossGp inherit the main one's. */
	static final int OWN_CODE = 4;

	/**
	 * The activities set these statics, so each is put back to keep later tests independent of run
	 * order.
	 */
	@After
	public void resetStatics() {
		SystemInfo.finishActivityOnPause = false;
		SystemInfo.connectAppId = SystemInfo.CONNECT_APP_ID_GOOGLE_PLAY_PAID;
		SystemInfo.SetDebugDomain(null);
		ReflectionHelpers.setStaticField(SystemInfo.class, "viewSizeSet", false);
		WebViewPlugin.GetWebViewList().clear();
	}

	@SuppressWarnings("unchecked")
	static ActivityController<? extends Activity> start(Object[] flavour) {
		// setup runs create, start and resume, so each check begins on a resumed activity.
		return Robolectric.buildActivity((Class<? extends Activity>) flavour[0]).setup();
	}

	static boolean await(BooleanSupplier done) throws InterruptedException {
		// Up to 300 rounds of 10 ms; it returns the final answer rather than asserting, so callers
		// wrap it in assertTrue.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return done.getAsBoolean();
	}

	static List<String> unity() {
		List<String> out = new ArrayList<>();
		// Messages sent to the game appear as "Unity" log lines, oldest first.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			out.add(item.msg);
		}
		return out;
	}

	/** A web view that notes its timer calls. */
	static class TimerWebView extends WebView {
		/**
		 * Grows by one word per call, so the order of pause and resume shows.
		 */
		String timers = "";

		TimerWebView(Context context) {
			super(context);
		}

		@Override
		public void pauseTimers() {
			timers += "pause ";
		}

		@Override
		public void resumeTimers() {
			timers += "resume ";
		}
	}

	@Test
	public void eachFlavourStartsWithItsStoreAndBlackView() {
		for (Object[] f : FLAVOURS) {
			Activity a = start(f).get();
			// The id seen must be the one this activity set during setup.
			assertEquals(f[1], SystemInfo.connectAppId);
			assertSame(a, UnityPlayer.currentActivity);
			ViewGroup content = a.findViewById(android.R.id.content);
			// In every flavour, the first child of the content area is a BlackView.
			assertTrue(content.getChildAt(0) instanceof BlackView);
			if (f[0] == AuExtendedUnityPlayerActivity.class) {
				// The indicator on top of it.
				assertTrue(((ViewGroup) content.getChildAt(1)).getChildAt(0) instanceof ImageView);
			} else {
				// The other flavours add nothing above the BlackView.
				assertEquals(1, content.getChildCount());
			}
		}
	}

	@Test
	public void pushIdOfANewIntentGoesToTheFlavoursNotification() throws Exception {
		for (Object[] f : FLAVOURS) {
			ActivityController<? extends Activity> c = start(f);
			Class<?> n = Class.forName((String) f[2]);
			Object notification = n.getDeclaredConstructor().newInstance();
			// The notification object is made and initialized before the intent arrives, so it is
			// there to take the push id.
			n.getMethod("Initialize", String.class).invoke(notification, "Push");
			Intent tap = new Intent().putExtra("push_id", "p-" + f[1]);
			// newIntent delivers the tap the way a running activity receives it.
			c.newIntent(tap);
			assertEquals("p-" + f[1], n.getMethod("GetPushID").invoke(notification));
			// The activity takes the new intent as its own and removes push_id from it once it has
			// been handed over.
			assertSame(tap, c.get().getIntent());
			assertFalse(tap.hasExtra("push_id"));
		}
	}

	@Test
	public void pauseFinishesOnlyWhenAsked() throws Exception {
		for (int i = 0; i < OWN_CODE; i++) {
			ActivityController<? extends Activity> c = start(FLAVOURS[i]);
			Activity a = c.pause().get();
			// Waits past any delayed work before idling, so a finish posted with a delay would
			// still be seen.
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(a.isFinishing());
			c.resume();
			// With the flag set, pausing must finish the activity, possibly later, hence the wait.
			SystemInfo.finishActivityOnPause = true;
			c.pause();
			assertTrue(await(a::isFinishing));
			// Cleared for the next flavour's pause-without-finish check.
			SystemInfo.finishActivityOnPause = false;
		}
	}

	@Test
	public void pauseAndResumeTimersAndFirstFocusRecordsTheViewSize() {
		// The getters read static state, so one instance serves every flavour.
		SystemInfo info = new SystemInfo();
		for (int i = 0; i < OWN_CODE; i++) {
			ActivityController<? extends Activity> c = start(FLAVOURS[i]);
			TimerWebView web = new TimerWebView(c.get());
			// Registering the view makes it one of the views the activity pauses and resumes.
			WebViewPlugin.GetWebViewList().add(web);
			c.pause().resume();
			assertEquals("pause resume ", web.timers);
			// Cleared so the next flavour's activity touches only its own view.
			WebViewPlugin.GetWebViewList().clear();

			// Cleared so the first focus change records the size again.
			ReflectionHelpers.setStaticField(SystemInfo.class, "viewSizeSet", false);
			c.get().onWindowFocusChanged(true);
			assertTrue(SystemInfo.IsSetViewSize());
			// The content area (Au: the visible frame) of the 320 x 470 display.
			assertEquals(320, info.getWidth());
			assertTrue(info.getHeight() > 400 && info.getHeight() <= 470);
			// Once a size is set, a later focus change must not overwrite it.
			SystemInfo.SetViewSize(1, 2);
			c.get().onWindowFocusChanged(true);
			assertEquals(1, info.getWidth());
		}
	}

	@Test
	public void purchaseResultReachesBillingManager() throws Exception {
		// Row 2 is the main flavour.
		Activity a = start(FLAVOURS[2]).get();
		// Clears the singleton so GetInstance builds a manager for this activity.
		ReflectionHelpers.setStaticField(BillingManager.class, "instance", null);
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		GameServer server = new GameServer();
		try {
			SystemInfo.SetDebugDomain("127.0.0.1:" + server.port);
			BillingManager bm = BillingManager.GetInstance();
			bm.initilalize(Base64.getEncoder().encodeToString(g.generateKeyPair().getPublic().getEncoded()));
			assertTrue(bm.startBilling("gem100", "sess", 0));
			ShadowActivity sa = shadowOf(a);
			assertTrue(await(() -> sa.peekNextStartedActivityForResult() != null));
			// Sends the store's cancel back through the activity's result, which must reach
			// BillingManager.
			sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
			assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
			// The cancel dialog shows that the activity passed the result on.
			assertEquals("キャンセル", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void alertDialogSendsTheChoice() {
		start(FLAVOURS[2]);
		// One dialog per button, in this order, matching the two Unity messages.
		for (int button : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
			SystemInfo.ShowAlertDialog("確認", "保存しますか？", "はい", "いいえ");
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("確認", shadowOf(d).getTitle().toString());
			assertEquals("保存しますか？", shadowOf(d).getMessage().toString());
			assertEquals("はい", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
			assertEquals("いいえ", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
			d.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(d.isShowing());
		}
		// Each button sends its own message to the game.
		assertEquals(List.of("AlertDialog.SelectedOk()", "AlertDialog.SelectedCancel()"), unity());
	}
}
