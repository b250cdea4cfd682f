/*
 * Drives BillingManager through initialization, purchase and restore against a local GameServer.
 * The test plays the store by answering its purchase intent with a purchase signed by a key pair
 * it made itself. Each test calls start first, which resets the singleton, builds the activity and
 * points the debug domain at a new server. The helpers then wait for the purchase screen, build a
 * signed result and close the result dialog. The dialog's title and message, and the code logged
 * under the "Unity" tag, show which outcome the manager reached.
 */
package jp.co.bririnix.billing.v3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.bririnix.ea.SystemInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

	/**
	 * Generated on the first start and reused afterwards; the public half goes to initilalize and
	 * the private half signs each fake purchase.
	 */
	static KeyPair keys;
	GameServer server, other;
	Activity activity;

	/**
	 * Runs after every test, even a failed one, so no server outlives its test.
	 */
	@After
	public void stopServers() {
		if (server != null) server.stop();
		if (other != null) other.stop();
	}

	/** The game's start: a fresh BillingManager on a real activity, the game server set. */
	BillingManager start() throws Exception {
		if (keys == null) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			keys = g.generateKeyPair();
		}
		activity = Robolectric.setupActivity(UnityPlayerActivity.class);
		assertSame(activity, UnityPlayer.currentActivity);
		// The singleton survives between tests; clearing it makes GetInstance build a new manager
		// for this activity and server.
		Field f = BillingManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		server = new GameServer();
		// BillingManager reaches its server through the debug domain, set here to the local
		// server's port.
		SystemInfo.SetDebugDomain("127.0.0.1:" + server.port);
		return BillingManager.GetInstance();
	}

	static String publicKey() {
		return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about five seconds, idling the main looper each round so that
		// work posted from background threads runs.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Waits for the store's purchase screen and returns the developer payload it was given. */
	String purchaseScreen() throws Exception {
		ShadowActivity sa = shadowOf(activity);
		await(() -> sa.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = sa.getNextStartedActivityForResult();
		// 10001 is the request code that handleActivityResult is later called with.
		assertEquals(10001, started.requestCode);
		assertEquals("com.android.vending", started.intent.getPackage());
		assertEquals("gem100", started.intent.getStringExtra("ITEM_ID"));
		return started.intent.getStringExtra("DEVELOPER_PAYLOAD");
	}

	/** Plays the store: a paid purchase with that payload, signed with the test's key. */
	static Intent paid(String payload) throws Exception {
		// The payload also forms the purchase token, so each purchase has its own token.
		String json = "{\"productId\":\"gem100\",\"purchaseToken\":\"t-" + payload + "\",\"developerPayload\":\"" + payload + "\"}";
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(keys.getPrivate());
		// Signs the exact UTF-8 bytes of json with SHA1withRSA, so changing the data afterwards
		// breaks the signature.
		s.update(json.getBytes("UTF-8"));
		return new Intent().putExtra("INAPP_PURCHASE_DATA", json)
				.putExtra("INAPP_DATA_SIGNATURE", Base64.getEncoder().encodeToString(s.sign()));
	}

	/** Waits for the result dialog, checks it, presses OK and checks what the game receives. */
	static void ok(String title, String message, int code) throws Exception {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		// The game's callback appears as the last "Unity" log line; in these tests code 1 goes
		// with success dialogs, 0 with failures, 2 with the cancel and -1 with nothing pending.
		assertEquals("BillingManager.OnPaymentClosed(" + code + ")", logs.get(logs.size() - 1).msg);
	}

	@Test
	public void initilalize() throws Exception {
		BillingManager bm = start();
		// With no flow started, the result is not claimed.
		assertFalse(bm.handleActivityResult(10001, Activity.RESULT_OK, paid("x")));

		// A key that cannot be read leaves billing unsupported and reports code 0.
		bm.initilalize("not a key");
		ok("失敗", "アプリ内課金に対応していません", 0);
		// Without setup the store answers nothing.
		assertTrue(bm.restore("sess", 0));
		ok("エラー", "決済情報取得に失敗しました", 0);

		bm.initilalize(publicKey());
		shadowOf(Looper.getMainLooper()).idle();
		// A valid key shows no dialog.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Setup alone still starts no flow, so the result is again not claimed.
		assertFalse(bm.handleActivityResult(10001, Activity.RESULT_OK, paid("x")));
	}

	@Test
	public void startBilling() throws Exception {
		BillingManager bm = start();
		bm.initilalize(publicKey());

		assertTrue(bm.startBilling("gem100", "sess", 0));
		String paymentId = purchaseScreen();
		assertNotNull(paymentId);
		// One flow at a time, until the dialog's OK.
		assertFalse(bm.startBilling("gem100", "sess", 0));
		assertFalse(bm.restore("sess", 0));
		// The cancel is claimed and reported with code 2.
		assertTrue(bm.handleActivityResult(10001, Activity.RESULT_CANCELED, null));
		ok("キャンセル", "ポイント追加をキャンセルしました", 2);

		assertTrue(bm.startBilling("gem100", "sess", 0));
		// The data is replaced after signing, so the signature no longer matches it.
		Intent forged = paid(purchaseScreen()).putExtra("INAPP_PURCHASE_DATA", "{\"developerPayload\":\"x\"}");
		assertTrue(bm.handleActivityResult(10001, Activity.RESULT_OK, forged));
		ok("購入失敗", "購入に失敗しました\n時間をおいて、再度購入をお試しください", 0);

		assertTrue(bm.startBilling("gem100", "sess", 0));
		String issued = purchaseScreen();
		// Each flow gets a new paymentId from the server.
		assertNotEquals(paymentId, issued);
		// Paying with the earlier flow's id is reported as an invalid item.
		bm.handleActivityResult(10001, Activity.RESULT_OK, paid(paymentId));
		ok("エラー", "アイテムが不正です", 0);

		assertTrue(bm.startBilling("gem100", "sess", 0));
		bm.handleActivityResult(10001, Activity.RESULT_OK, paid(purchaseScreen()));
		// Paying with the issued id completes the purchase with code 1.
		ok("ポイント追加成功", "ポイントが追加されました", 1);
	}

	@Test
	public void restore() throws Exception {
		BillingManager bm = start();
		bm.initilalize(publicKey());
		assertTrue(bm.restore("sess", 0));
		// With nothing pending, the dialog has an empty title and the code is -1.
		ok("", "未処理の決済はありませんでした", -1);

		// Two paid purchases whose transactions a server that did not issue their paymentIds refuses.
		other = new GameServer();
		for (int i = 0; i < 2; i++) {
			// startBilling gets its paymentId from server, and the result is then sent to other.
			SystemInfo.SetDebugDomain("127.0.0.1:" + server.port);
			assertTrue(bm.startBilling("gem100", "sess", 0));
			String paymentId = purchaseScreen();
			SystemInfo.SetDebugDomain("127.0.0.1:" + other.port);
			bm.handleActivityResult(10001, Activity.RESULT_OK, paid(paymentId));
			ok("ポイント追加失敗", "ポイント追加通信に失敗しました", 0);
		}
		SystemInfo.SetDebugDomain("127.0.0.1:" + server.port);
		assertTrue(bm.restore("sess", 0));
		// A restore in progress blocks a new purchase, just as a purchase flow does.
		assertFalse(bm.startBilling("gem100", "sess", 0));
		// Both pending purchases are applied by the server that issued their ids.
		ok("ポイント追加成功", "未処理の決済を反映しました", 1);
		assertTrue(bm.restore("sess", 0));
		// Purchases already applied are no longer pending.
		ok("", "未処理の決済はありませんでした", -1);
	}
}
