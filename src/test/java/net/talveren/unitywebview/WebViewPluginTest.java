/*
 * Drives WebViewPlugin, the API the game calls, with parts built by Init and a type number, then
 * checks the views, loads, cookies, intents and messages that result. Most plug-in work is posted
 * to the main looper, so calls take effect only after idle(); sent() reads log lines under the
 * Unity tag as the messages the game received. start must run before each test: it builds a new
 * activity, makes it UnityPlayer.currentActivity, and resets the plug-in statics the parts share.
 * PluginLayoutTest reuses start, part, sent, idle and activity through static imports.
 */
package net.talveren.unitywebview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.List;

import jp.co.bririnix.billing.v3.BillingManager;
import jp.co.bririnix.ea.EaTransactionManager;
import jp.co.bririnix.ea.SystemInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebViewPluginTest {

	/**
	 * First of the two URLs passed to Init; the main part loads it, and cookie checks read its
	 * domain.
	 */
	static final String BASE = "http://game.test/";
	/**
	 * Static so the static helpers and PluginLayoutTest use the same activity.
	 */
	static Activity activity;

	/** A fresh activity as Unity's, and the statics the plug-in keeps put back. */
	@Before
	public void start() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		WebViewPlugin.webViews.clear();
		WebViewPlugin.pluginView = null;
		WebViewPlugin.eventLock = false;
		SystemInfo.SetDebugDomain(null);
		// Default store for each test; connectPaymentGoesToBilling switches it per case.
		SystemInfo.connectAppId = SystemInfo.CONNECT_APP_ID_GOOGLE_PLAY_PAID;
		// as the game's main part (type 0) does first
		CookieSyncManager.createInstance(activity);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The game's Init of a part (cache on, background alpha 128). */
	static WebViewPlugin part(int type) {
		WebViewPlugin p = new WebViewPlugin();
		p.Init("Web", type, true, 128, new String[] {BASE, "http://stage.test/"});
		idle();
		return p;
	}

	/** What the game has received since the last look. */
	static List<String> sent() {
		// Drains first so sends still queued on the looper are logged, then clears the log so the
		// next call sees only newer messages.
		idle();
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			out.add(item.msg);
		}
		ShadowLog.clear();
		return out;
	}

	static ShadowWebView web(WebViewPlugin p) {
		return shadowOf(p.webView);
	}

	static Intent started() {
		// Returns and consumes the next Intent the activity started, or null when there is none.
		return shadowOf(activity).getNextStartedActivity();
	}

	static ViewGroup content() {
		return (ViewGroup) activity.findViewById(android.R.id.content);
	}

	@Test
	public void initMakesEachKindOfPart() {
		// Type 0 attaches its container to the content view, loads BASE and sets the device-os
		// cookie on that domain.
		WebViewPlugin main = part(0);
		assertSame(content(), main.containerLayout.getParent());
		assertSame(main.layout, main.webView.getParent());
		assertSame(main.fadeController.getParent(), main.layout);
		assertEquals(BASE, web(main).getLastLoadedUrl());
		assertEquals("device-os=android", CookieManager.getInstance().getCookie(BASE));

		// Type 6 sits inside footerLayout, which stays GONE until SetVisibility shows it.
		WebViewPlugin footer = part(6);
		assertSame(footer.containerLayout, footer.footerLayout.getParent());
		assertEquals(View.GONE, footer.footerLayout.getVisibility());
		assertSame(footer.footerLayout.findViewById(131076), footer.webView);

		// Type 8 adds the loading indicator and two BlankImageView views to the content and starts
		// the indicator animation; its page finish removes the indicator and stops the animation,
		// and openIndicator puts it back.
		WebViewPlugin loading = part(8);
		assertSame(content(), WebViewPlugin.pluginView.getParent());
		assertTrue(WebViewPlugin.indicatorAnimation.isRunning());
		int blanks = 0;
		for (int i = 0; i < content().getChildCount(); i++) {
			blanks += content().getChildAt(i) instanceof BlankImageView ? 1 : 0;
		}
		assertEquals(2, blanks);
		loading.webViewClient.onPageFinished(loading.webView, BASE);
		assertNull(WebViewPlugin.pluginView.getParent());
		assertFalse(WebViewPlugin.indicatorAnimation.isRunning());
		loading.openIndicator();
		idle();
		assertSame(content(), WebViewPlugin.pluginView.getParent());
		// Only the type 0 and type 8 web views are in the shared list, not the footer's.
		assertEquals(List.of(main.webView, loading.webView), WebViewPlugin.webViews);

		// A game with no blank drawable gets the view without an image.
		UnityPlayer.currentActivity = Robolectric.buildActivity(OtherPackageActivity.class).get();
		assertNull(new BlankImageView(activity, BlankImageView.DIRECTION_PORTAIT, false, false).getDrawable());
	}

	/** An activity whose package holds none of the plug-in's drawables. */
	static class OtherPackageActivity extends Activity {
		@Override
		public String getPackageName() {
			return "jp.other";
		}
	}

	@Test
	public void loadUrl() {
		WebViewPlugin p = part(5);
		p.LoadURL("http://ea.browserto.localhost:s:shop.test%2Fa%3Fb", "", "");
		assertEquals(List.of("Web.CallFromLoadFinish()"), sent());
		assertEquals("https://shop.test/a?b", started().getDataString());
		assertNull(web(p).getLastLoadedUrl());

		// A plain URL loads in the web view, and the viewer id v42 becomes the
		// opensocial_viewer_id cookie on that domain.
		p.LoadURL(BASE + "mypage", "v42", "");
		idle();
		assertEquals(BASE + "mypage", web(p).getLastLoadedUrl());
		assertEquals("opensocial_viewer_id=v42", CookieManager.getInstance().getCookie(BASE));
	}

	@Test
	public void connectPaymentGoesToBilling() throws Exception {
		// A local game server; the debug domain below points the payment's server calls at it.
		GameServer server = new GameServer();
		SystemInfo.SetDebugDomain("127.0.0.1:" + server.port);
		// Clears both singletons so an earlier test's billing state or stored response cannot leak
		// in.
		ReflectionHelpers.setStaticField(BillingManager.class, "instance", null);
		ReflectionHelpers.setStaticField(EaTransactionManager.class, "response", null);
		WebViewPlugin p = part(5);
		// Makes sure the indicator view exists but is detached, so the parent checks below start
		// from null.
		WebViewPlugin.addIndicatorView(activity);
		WebViewPlugin.CallCloseLoading();
		try {
			SystemInfo.connectAppId = SystemInfo.CONNECT_APP_ID_AU_SMART_PASS;
			p.LoadURL("view/connectpayment.html?productid=gem100", "", "sess");
			idle();
			// For au smart pass the payment page does not make billing busy and shows no
			// indicator.
			assertFalse((Boolean) ReflectionHelpers.getField(BillingManager.GetInstance(), "busy"));
			assertNull(WebViewPlugin.pluginView.getParent());
			// Google Play paid: restore refused (no billing set up), so no indicator.
			SystemInfo.connectAppId = SystemInfo.CONNECT_APP_ID_GOOGLE_PLAY_PAID;
			p.LoadURL("view/connectpayment.html?productid=restore", "", "sess");
			idle();
			assertNull(WebViewPlugin.pluginView.getParent());

			SystemInfo.connectAppId = SystemInfo.CONNECT_APP_ID_GOOGLE_PLAY_FREE;
			// productid need not be the first query parameter; on Google Play free the request
			// starts billing and shows the indicator instead of loading the page.
			p.LoadURL("view/connectpayment.html?x=1&productid=gem100", "", "sess");
			idle();
			assertTrue((Boolean) ReflectionHelpers.getField(BillingManager.GetInstance(), "busy"));
			assertSame(content(), WebViewPlugin.pluginView.getParent());
			assertNull(web(p).getLastLoadedUrl());
			// Its nonce request reaches the game server.
			for (int i = 0; i < 500 && EaTransactionManager.GetInstance().GetResponse() == null; i++) {
				Thread.sleep(10);
				idle();
			}
			assertTrue(EaTransactionManager.GetInstance().GetResponse().contains("paymentId"));
		} finally {
			// Stopped in finally so a failed check does not leave the server running.
			server.stop();
		}
	}

	@Test
	public void webViewCalls() {
		WebViewPlugin p = part(7), other = part(1);
		// Script runs as a javascript: URL load, so the shadow's last loaded URL shows it.
		p.EvaluateJS("go()");
		idle();
		assertEquals("javascript:go()", web(p).getLastLoadedUrl());

		// The last argument turns scroll bars on; here the type 7 part gets none and the type 1
		// part gets them.
		p.SetMargins(1, 2, 3, 4, false);
		other.SetMargins(0, 0, 0, 0, true);
		idle();
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) p.webView.getLayoutParams();
		assertEquals(List.of(1, 2, 3, 4), List.of(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin));
		assertFalse(p.webView.isVerticalScrollBarEnabled());
		assertTrue(other.webView.isHorizontalScrollBarEnabled());
		// Without scroll bars a type 7 part eats moves; with them the page scrolls.
		MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0);
		assertTrue(shadowOf(p.webView).getOnTouchListener().onTouch(p.webView, move));
		assertFalse(shadowOf(other.webView).getOnTouchListener().onTouch(other.webView, move));

		// No history: a type 7 part tells the game to close.
		p.GoBack();
		// With no history a type 7 part sends the infoclose command URL; with history it goes back
		// and sends nothing.
		assertEquals(List.of("Web.CallFromUrl(http://ea.appcommand.localhost/?state=infoclose)"), sent());
		web(p).setCanGoBack(true);
		p.GoBack();
		assertEquals(List.of(), sent());
		assertEquals(1, web(p).getGoBackInvocations());

		assertFalse(web(other).wasClearCacheCalled());
		// Clearing the cache through one part also clears it on the other part's web view.
		p.ClearCache();
		idle();
		assertTrue(web(other).wasClearCacheCalled());

		boolean[] stopped = {false};
		p.webView = new WebView(activity) {
			@Override
			public void stopLoading() {
				stopped[0] = true;
			}
		};
		p.StopLoading();
		idle();
		assertTrue(stopped[0]);
	}

	@Test
	public void setVisibility() {
		WebViewPlugin p = part(5), footer = part(6);
		// Showing sets the container background to black at the Init alpha; the web view itself
		// turns visible only when the page finishes.
		p.SetVisibility(true, false);
		idle();
		assertEquals(Color.argb(128, 0, 0, 0), ((ColorDrawable) p.containerLayout.getBackground()).getColor());
		p.webViewClient.onPageFinished(p.webView, BASE);
		assertEquals(View.VISIBLE, p.webView.getVisibility());
		// Hiding makes the web view INVISIBLE, loads hideScript and clears the background to fully
		// transparent.
		p.SetVisibility(false, false);
		idle();
		assertEquals(View.INVISIBLE, p.webView.getVisibility());
		assertEquals(WebViewPlugin.hideScript, web(p).getLastLoadedUrl());
		assertEquals(0, ((ColorDrawable) p.containerLayout.getBackground()).getColor());

		View home = footer.footerLayout.findViewById(PluginLayout.PLUGIN_LAYOUT_ID_FOOTER_BUTTON_01);
		// The footer is shown with its buttons disabled; after SetEventLock(true), showing it
		// again enables them.
		footer.SetVisibility(true, false);
		idle();
		assertEquals(View.VISIBLE, footer.footerLayout.getVisibility());
		assertFalse(home.isEnabled());
		footer.SetEventLock(true);
		footer.SetVisibility(true, false);
		idle();
		assertTrue(home.isEnabled());
		PluginLayout.setFooterButtonUrl(0, "appcommand://button=event");
		// Hiding the footer makes it GONE and puts button1 back to its default home URL.
		footer.SetVisibility(false, false);
		idle();
		assertEquals(View.GONE, footer.footerLayout.getVisibility());
		assertEquals("appcommand://button=home", PluginLayout.footerUrls.get("button1"));
	}

	@Test
	public void cookies() {
		WebViewPlugin p = part(0);
		CookieManager cm = CookieManager.getInstance();
		SystemInfo.SetDebugDomain("dev.test");
		// SetCookie goes on the BASE domain; the two game-cookie calls go on the debug domain,
		// dev.test, and SendCookies joins those into one cookieall message.
		p.SetCookie("a=1");
		p.SetGameDomainCookie("tutorial=5");
		p.SetGameCookie("PHPSESSID", "s1");
		p.SendCookies();
		assertEquals(List.of("Web.CallFromCookie(cookieall=tutorial=5; PHPSESSID=s1)"), sent());
		assertEquals("device-os=android; a=1", cm.getCookie(BASE));

		// Finishing a page on the debug domain sends each game cookie, then a cookieall line with
		// tutorialData added, then the load-finish message.
		p.webViewClient.onPageFinished(p.webView, "http://dev.test/top");
		assertEquals(List.of("Web.CallFromCookie(tutorial=5)", "Web.CallFromCookie(PHPSESSID=s1)",
				"Web.CallFromCookie(cookieall=tutorial=5; PHPSESSID=s1; tutorialData=5)",
				"Web.CallFromLoadFinish()"), sent());

		p.DeleteCookie("PHPSESSID");
		idle();
		assertNull(PluginWebViewClient.getCookieValue(cm.getCookie("dev.test"), "PHPSESSID"));
		// Only the first = splits name from value, so a value that ends in = signs, such as b64==,
		// is returned whole.
		assertEquals("b64==", PluginWebViewClient.getCookieValue("a=1; token=b64==", "token"));
	}

	@Test
	public void pageEvents() {
		WebViewPlugin p = part(5);
		PluginWebViewClient c = p.webViewClient;
		WebView w = p.webView;
		// Plain pages report start, finish and network errors, and are not overridden.
		c.onPageStarted(w, BASE, null);
		c.onPageFinished(w, BASE);
		c.onReceivedError(w, -2, "offline", BASE);
		assertFalse(c.shouldOverrideUrlLoading(w, BASE + "next"));
		String cmd = "http://ea.appcommand.localhost/?button=home";
		// Starting a command URL sends nothing; overriding it sends CallFromUrl, and its finish
		// still sends a load-finish.
		c.onPageStarted(w, cmd, null);
		assertTrue(c.shouldOverrideUrlLoading(w, cmd));
		c.onPageFinished(w, cmd);
		// An error on an appcommand URL sends nothing but leaves the web view INVISIBLE.
		c.onReceivedError(w, -2, "", "appcommand://a");
		assertEquals(View.INVISIBLE, w.getVisibility());
		c.onPageStarted(w, "appcommand://a", null);
		assertTrue(c.shouldOverrideUrlLoading(w, "http://ea.twitterto.localhost:post"));
		assertEquals(List.of("Web.CallFromLoadStart(" + BASE + ")", "Web.CallFromLoadFinish()",
				"Web.CallFromNetworkError()", "Web.CallFromUrl(" + cmd + ")", "Web.CallFromLoadFinish()",
				"Web.CallFromSNS(http://ea.twitterto.localhost:post)"), sent());

		// Mail goes out as a chooser whose EXTRA_INTENT holds the mail; the address goes in
		// EXTRA_EMAIL and the query is decoded, so Hi%21 becomes Hi!.
		assertTrue(c.shouldOverrideUrlLoading(w, "http://ea.mailto.localhost:a@b.test/?subject=Hi%21&body=Yo"));
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {"a@b.test"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hi!", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Yo", mail.getStringExtra(Intent.EXTRA_TEXT));
		// An empty address still opens mail with just the subject.
		assertTrue(c.shouldOverrideUrlLoading(w, "http://ea.mailto.localhost:?subject=Hi"));
		mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(c.shouldOverrideUrlLoading(w, "http://ea.storeto.localhost:details/?id=jp.app"));
		assertEquals("market://details?id=jp.app", started().getDataString());
		assertTrue(c.shouldOverrideUrlLoading(w, "http://ea.lineto.localhost:line.me/R/msg/text/?hi"));
		assertEquals("http://line.me/R/msg/text/?hi", started().getDataString());
		assertTrue(c.shouldOverrideUrlLoading(w, "auonemkt://item/1"));
		assertEquals("auonemkt://item/1", started().getDataString());
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "jp.other";
		app.activityInfo.name = "jp.other.Main";
		// The direct form launches the named package's launcher activity, so the package manager
		// is given one to resolve.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("jp.other"), app);
		assertTrue(c.shouldOverrideUrlLoading(w, "http://ea.direct.localhost:jp.other"));
		assertEquals("jp.other.Main", started().getComponent().getClassName());

		// While paused, these URLs are still overridden, yet nothing is started and nothing is
		// sent.
		p.SetPaused(true);
		idle();
		assertTrue(c.shouldOverrideUrlLoading(w, "http://ea.lineto.localhost:line.me/"));
		assertTrue(c.shouldOverrideUrlLoading(w, cmd));
		c.onPageStarted(w, BASE, null);
		assertNull(started());
		assertEquals(List.of(), sent());
	}

	/**
	 * Returns the fade animation's alpha at its start and end plus its duration in ms;
	 * setStartTime(0) makes the time passed to getTransformation the elapsed time.
	 */
	static String fade(WebViewPlugin p) {
		Animation a = p.fadeController.getAnimation();
		a.setStartTime(0);
		Transformation t = new Transformation();
		a.getTransformation(0, t);
		String from = "" + t.getAlpha();
		a.getTransformation(a.getDuration(), t);
		return from + "-" + t.getAlpha() + ":" + a.getDuration();
	}

	@Test
	public void bridgeFadeCaptureDestroy() {
		WebViewPlugin p = part(5);
		((JavascriptBridge) web(p).getJavascriptInterface("Unity")).call("ready");
		assertEquals(List.of("Web.CallFromJS(ready)"), sent());

		assertEquals("0.0-0.0:1", fade(p));
		// Fade times are in seconds: 0.5 gives 500 ms from alpha 0 to 1, FadeIn(2) gives 2000 ms
		// from 1 to 0, and a reset is a 1 ms fade at 0.
		p.FadeOut(0.5f);
		idle();
		assertEquals("0.0-1.0:500", fade(p));
		p.FadeIn(2f);
		idle();
		assertEquals("1.0-0.0:2000", fade(p));
		p.ResetFade();
		idle();
		assertEquals("0.0-0.0:1", fade(p));

		// With the stock web view the capture fails; a web view that returns a 20 × 10 picture
		// makes it succeed.
		p.CapturePicture();
		assertEquals(List.of("Web.CallFromCaptureFailed()"), sent());
		WebView w = p.webView;
		p.webView = new WebView(activity) {
			@Override
			public Picture capturePicture() {
				Picture picture = new Picture();
				picture.beginRecording(20, 10).drawColor(Color.RED);
				picture.endRecording();
				return picture;
			}
		};
		p.CapturePicture();
		assertEquals(List.of("Web.CallFromCaptureSucceeded()"), sent());

		// The real web view goes back first, so Destroy detaches it and leaves only the fade view
		// in the layout.
		p.webView = w;
		p.Destroy();
		idle();
		assertNull(p.webView);
		assertNull(w.getParent());
		// Going back on a destroyed part does nothing.
		p.GoBack();
		assertEquals(List.of(), sent());
		assertEquals(List.of(p.fadeController), List.of(p.layout.getChildAt(0)));
	}

	@Test
	public void eventLockBlackAreaAndDebugView() {
		WebViewPlugin footer = part(6);
		View home = footer.footerLayout.findViewById(PluginLayout.PLUGIN_LAYOUT_ID_FOOTER_BUTTON_01);
		PluginLayout.openMenu();
		sent();
		// Locking with the menu open closes the menu and disables the footer buttons, dimming
		// their images to alpha 102 out of 255.
		footer.SetEventLock(false);
		assertEquals(List.of("Web.CallFromJS(Footer:menuClose)"), sent());
		assertFalse(home.isEnabled());
		assertEquals(102, ((ImageView) home).getImageAlpha());
		footer.SetEventLock(true);
		idle();
		assertTrue(home.isEnabled());
		assertEquals(255, ((ImageView) home).getImageAlpha());

		WebViewPlugin.addBlackView(activity);
		// The black area is drawn as one black rectangle at the given bounds, here 0, 0, 4, 2.
		WebViewPlugin.SetBlackViewPosition(0, 0, 4, 2);
		idle();
		View black = content().getChildAt(content().getChildCount() - 1);
		Canvas canvas = new Canvas();
		black.draw(canvas);
		assertEquals(new RectF(0, 0, 4, 2), shadowOf(canvas).getLastDrawnRect().rect);
		assertEquals(Color.BLACK, shadowOf(canvas).getLastDrawnRect().paint.getColor());

		WebViewPlugin.AddDebugView(0, 0, 100, 40);
		idle();
		View debug = content().getChildAt(content().getChildCount() - 1);
		assertTrue(debug instanceof DebugView);
		canvas = new Canvas();
		debug.draw(canvas);
		assertEquals(new RectF(0, 0, 100, 40), shadowOf(canvas).getLastDrawnRect().rect);
		// The third text drawn shows free heap in KB, with comma grouping allowed in the number.
		assertTrue(shadowOf(canvas).getDrawnTextEvent(2).text.matches("dalvik-heap-free : [0-9,]+ KB"));
	}
}
