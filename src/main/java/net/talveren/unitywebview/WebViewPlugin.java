/*
 * Lets Unity create and drive web-view parts. Each public call that touches views wraps its work
 * in a task and queues it on the UI thread through post, while the Send methods report events to
 * the game object named in Init. Init stores the part's settings and queues its setup task, so it
 * must come before the other calls on that instance. The static state (WebView list, indicator,
 * black view, screen view, history-clear URL) is shared by every instance. The static helpers
 * below take the plugin as an argument to build its views and to load URLs from the base URL
 * chosen by the server target.
 */
package net.talveren.unitywebview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import jp.co.bririnix.ea.SystemInfo;

/**
 * Unity から生成・呼び出されるウェブビュープラグイン.<br>
 * Unity から呼び出されるメソッドは各 Task を UI スレッドに投げます.
 */
public class WebViewPlugin {
    // =================
    // static
    // =================
    /** Unity へのメッセージ送信を直列化するロック */
    static final Object lockObject = new Object();
    /** 生成した WebView の一覧 */
    static ArrayList<WebView> webViews = new ArrayList<WebView>();
    /** インジケーターを載せるレイアウト */
    static ViewGroup parentLayout;
    /** インジケーターの View */
    static View pluginView;
    /** インジケーターのアニメーション */
    static AnimationDrawable indicatorAnimation;
    /** 画面の View */
    static View screenView;
    /** フッターのボタンを受け付けるか否か (SetEventLock の値) */
    static boolean eventLock = false;
    /** この URL (開始ページ) の読み込み完了後, 次の読み込み完了時に履歴を消去します */
    static String clearHistoryUrl = "";
    /** 非表示時に実行するスクリプト (再生中のメディアを止める) */
    static String hideScript = "javascript:(function(){var m=document.querySelectorAll('audio,video');"
            + "for(var i=0;i<m.length;i++){m[i].pause();}})()";
    /** 黒背景の View */
    private static BlackView blackView;

    /** Unity に送信した後の待機時間 (ms) */
    private static final long WAIT_AFTER_SEND = 10L;

    // =================
    // property
    // =================
    FrameLayout containerLayout;
    FrameLayout footerLayout;
    /**
     * Holds the WebView with fadeController stacked above it; initWebView adds it to
     * containerLayout.
     */
    FrameLayout layout;
    /**
     * Created by initWebView, which also appends it to the shared static webViews list.
     */
    WebView webView;
    /**
     * Read by SetPaused, PutSetCookie and executeScheme, so it must be assigned before any of
     * those runs.
     */
    PluginWebViewClient webViewClient;
    FadeView fadeController;
    /** 部品種別 */
    int viewType;
    boolean cacheEnabled;
    int backgroundAlpha;
    /**
     * Read by SendLoadFinish: a finished load makes the WebView visible only while this is true.
     */
    boolean visible = false;
    /**
     * The last URL passed to loadUrl; it stays empty until the first load.
     */
    String lastUrl = "";
    /** サーバーターゲットごとのゲームのベース URL */
    String[] urls;
    String gameObjectName;

    // =================
    // Unity から呼び出されるメソッド
    // =================
    /**
     * 部品を生成します.
     * @param gameObject メッセージ送信先のゲームオブジェクト名
     * @param partsType 部品種別
     * @param cache キャッシュを使うか否か
     * @param alpha 表示時の背景のアルファ値
     * @param baseUrls サーバーターゲットごとのゲームのベース URL
     */
    public void Init(final String gameObject, final int partsType, final boolean cache,
            final int alpha, final String[] baseUrls) {
        final Activity activity = UnityPlayer.currentActivity;
        this.gameObjectName = gameObject;
        this.viewType = partsType;
        this.cacheEnabled = cache;
        this.backgroundAlpha = alpha;
        this.urls = baseUrls;
        // This is static and every Init overwrites it, so addBlankImageView measures the decor
        // view of the most recently initialised part's activity.
        screenView = activity.getWindow().getDecorView();
        // Made here, before the setup task runs, so that initWebView can stack it over the
        // WebView.
        this.fadeController = new FadeView(activity);
        // Queued last, so every field set above already holds its value when the setup task reads
        // it.
        activity.runOnUiThread(new WebViewSetupTask(this, activity, gameObject, this, null));
    }

    public void LoadURL(final String url, final String viewerId, final String customParam01) {
        // From a non-UI thread the task is queued and LoadURL returns at once; calls made one
        // after another run in that order.
        post(new UrlSchemeHandlerTask(this, url, viewerId, customParam01));
    }

    public void EvaluateJS(final String script) {
        post(new JavascriptExecTask(this, script));
    }

    public void SetMargins(final int left, final int top, final int right, final int bottom,
            final boolean scrollBarEnabled) {
        // The full-screen params carrying the margins are built on the caller's thread, and the
        // raw values are handed to the task as well.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.NO_GRAVITY);
        params.setMargins(left, top, right, bottom);
        post(new SetMarginsTask(this, left, top, right, bottom, scrollBarEnabled, params));
    }

    public void SetVisibility(final boolean visibility, final boolean footerLock) {
        post(new VisibilityTask(this, visibility, footerLock));
    }

    public void GoBack() {
        post(new GoBackTask(this));
    }

    public void StopLoading() {
        post(new StopLoadingTask(this));
    }

    public void ClearCache() {
        post(new ClearCacheTask(this));
    }

    /** ゲームドメインの全クッキーを Unity に送ります. */
    public void SendCookies() {
        post(new CookieSendTask(this));
    }

    /** ゲームドメインのクッキーを削除します. */
    public void DeleteCookie(final String key) {
        post(new CookieSetTask(this, key));
    }

    /** ベース URL にクッキー文字列を書き込みます. */
    public void SetCookie(final String cookie) {
        post(new UrlLoadTask(this, cookie));
    }

    /** ゲームドメインにクッキー文字列を書き込みます. */
    public void SetGameDomainCookie(final String cookie) {
        post(new DeleteGameCookieTask(this, cookie));
    }

    public void SetGameCookie(final String name, final String value) {
        post(new SetGameCookieTask(this, name, value));
    }

    /** フッターのボタンを受け付けるか否かを設定します (false でロック). */
    public void SetEventLock(final boolean events) {
        post(new EventLockTask(this, events));
    }

    public void FadeIn(final float sec) {
        post(new FadeInTask(this, sec));
    }

    public void FadeOut(final float sec) {
        post(new FadeOutTask(this, sec));
    }

    public void ResetFade() {
        post(new ResetFadeTask(this));
    }

    public void CloseMenu() {
        post(new MenuCloseTask(this));
    }

    public void CapturePicture() {
        post(new CapturePictureTask(this));
    }

    public void Destroy() {
        post(new RemoveWebViewTask(this));
    }

    /** URL の処理を一時停止します. */
    public void SetPaused(final boolean paused) {
        post(new Runnable() {
            @Override
            public void run() {
                // webViewClient is read when the task runs on the UI thread, not when SetPaused is
                // called, so it must be set by then.
                webViewClient.setPaused(paused);
            }
        });
    }

    /** 黒背景を描画する範囲を設定します. */
    public static void SetBlackViewPosition(final float left, final float top, final float right,
            final float bottom) {
        post(new Runnable() {
            @Override
            public void run() {
                // blackView is set by addBlackView, which ExtendedUnityPlayerActivity.onCreate
                // calls; invalidate makes it redraw with the new bounds.
                blackView.setPosition(left, top, right, bottom);
                blackView.invalidate();
            }
        });
    }

    /** ヒープ情報のデバッグ表示を追加します. */
    public static void AddDebugView(final float left, final float top, final float right,
            final float bottom) {
        final Activity activity = UnityPlayer.currentActivity;
        // Posted straight to the activity instead of through post. Every call adds another
        // full-screen debug view on top of the content.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DebugView view = new DebugView(activity);
                view.setPosition(left, top, right, bottom);
                activity.addContentView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }

    public static ArrayList<WebView> GetWebViewList() {
        // Returns the live shared list, not a copy; ExtendedUnityPlayerActivity pauses and resumes
        // timers through its first entry.
        return webViews;
    }

    public String GetGameObjectName() {
        return this.gameObjectName;
    }

    public int GetPartsType() {
        return this.viewType;
    }

    /** インジケーターを表示します. */
    public void openIndicator() {
        // Does nothing until initIndicator or addIndicatorView has built the indicator view.
        if (pluginView != null) {
            post(new AddViewTask(this));
        }
    }

    /** インジケーターを閉じます. */
    public static void CallCloseLoading() {
        // Static, so it passes no plugin; PaymentCloseListener calls it when the payment dialog's
        // OK is pressed.
        post(new RemoveViewTask(null));
    }

    // =================
    // Unity へのメッセージ
    // =================
    public void SendLoadStart(final String url) {
        UnityPlayer.UnitySendMessage(this.gameObjectName, "CallFromLoadStart", url);
    }

    /** 読み込み完了を送ります. 表示中の部品はここで WebView を表示します. */
    public void SendLoadFinish() {
        // A part not marked visible keeps its WebView hidden after a load, but the finish message
        // is still sent.
        if (this.visible && this.webView != null) {
            this.webView.setVisibility(View.VISIBLE);
        }
        UnityPlayer.UnitySendMessage(this.gameObjectName, "CallFromLoadFinish", "");
    }

    public void SendWebNetworkError() {
        UnityPlayer.UnitySendMessage(this.gameObjectName, "CallFromNetworkError", "");
    }

    /** クッキーを key=value として送ります. */
    public void SendUnityCookie(final String key, final String value) {
        // Example: key sid with value abc arrives as sid=abc.
        UnityPlayer.UnitySendMessage(this.gameObjectName, "CallFromCookie", key + "=" + value);
    }

    /** Unity に送信した後, 短時間待機します. */
    void waitAfterSend() {
        synchronized (lockObject) {
            try {
                // wait releases lockObject while it waits, so JavascriptBridge.call can send in
                // the meantime. It returns after 10 ms unless it is notified or interrupted first.
                lockObject.wait(WAIT_AFTER_SEND);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that wait cleared, so code further up can still see
                // the interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    // =================
    // 部品の処理
    // =================
    void ProcessCookie(final String url) {
        post(new TutorialCookieTask(this, url));
    }

    void PutSetCookie(final String key, final String value) {
        // Uses the domain from getGameDomain, so a set debug domain takes priority over the base
        // URL's host.
        this.webViewClient.setGameCookie(getGameDomain(), key, value);
    }

    /**
     * ゲームのドメインを返します. デバッグ用ドメインがあればそれを使います.
     */
    String getGameDomain() {
        String domain = SystemInfo.GetDebugDomain();
        if (domain == null) {
            domain = Uri.parse(this.urls[getUrlIndex(this)]).getHost();
        }
        return domain;
    }

    /** パッケージ名のアプリを起動します. */
    void openPackage(final String packageName) {
        Activity activity = UnityPlayer.currentActivity;
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        // A package with no launch intent is skipped without any message.
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * 独自スキームの URL を読み込まずに実行します.
     * @return 実行した場合は true
     */
    boolean executeScheme(final String url) {
        return this.webViewClient.handleCustomScheme(url);
    }

    private static void post(final Runnable task) {
        // runOnUiThread runs the task at once when already on the UI thread and otherwise queues
        // it, so tasks posted from one thread keep their order.
        UnityPlayer.currentActivity.runOnUiThread(task);
    }

    static int getUrlIndex(final WebViewPlugin plugin) {
        // The plugin argument is ignored, so every instance uses the global server target as its
        // urls index.
        return SystemInfo.GetServerTarget();
    }

    static void initWebView(final WebViewPlugin plugin, final Activity activity) {
        plugin.webView = new WebView(activity);
        plugin.webView.setOnLongClickListener(new LongClickConsumer(plugin));
        // Every part's WebView joins this static list, through which the activity pauses and
        // resumes timers.
        webViews.add(plugin.webView);

        plugin.layout = new FrameLayout(activity);
        plugin.layout.addView(plugin.webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Added after the WebView, so in the FrameLayout the fade view draws above it.
        plugin.layout.addView(plugin.fadeController, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Precondition: containerLayout must already be set, or this throws NullPointerException.
        plugin.containerLayout.addView(plugin.layout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * インジケーター (タッチを止めるブロッカーの中央で回るアニメーション) を生成します.
     */
    static void initIndicator(final WebViewPlugin plugin, final Activity activity) {
        indicatorAnimation = new AnimationDrawable();
        int[] colors = {Color.DKGRAY, Color.GRAY, Color.LTGRAY};
        for (int color : colors) {
            // Three 100 ms frames that loop because one-shot is off, so the colour cycle repeats
            // every 300 ms.
            indicatorAnimation.addFrame(new ColorDrawable(color), 100);
        }
        indicatorAnimation.setOneShot(false);

        ImageView indicator = new ImageView(activity);
        indicator.setImageDrawable(indicatorAnimation);
        FrameLayout blocker = new FrameLayout(activity);
        // Clickable, so the full-screen blocker takes every touch and nothing beneath it reacts
        // while the indicator is shown.
        blocker.setClickable(true);
        // 48 by 48 pixels, because LayoutParams sizes are in pixels, centred in the blocker.
        blocker.addView(indicator, new FrameLayout.LayoutParams(48, 48, Gravity.CENTER));
        blocker.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Static, so a later call replaces the indicator for every instance; the plugin argument
        // is not read.
        pluginView = blocker;
    }

    /**
     * インジケーターを画面の最前面に追加します.
     */
    public static void addIndicatorView(final Activity activity) {
        // Rebuilt when there is none or when the one held was made with another activity, because
        // a view keeps the context it was created with.
        if (pluginView == null || pluginView.getContext() != activity) {
            initIndicator(null, activity);
        }
        parentLayout = (ViewGroup) activity.findViewById(android.R.id.content);
        // Run directly on the caller's thread instead of being posted, with null for the plugin.
        new AddViewTask(null).run();
    }

    public static void addBlackView(final Activity activity) {
        // Replaces the static reference on each call; the new view is added above the existing
        // content.
        blackView = new BlackView(activity);
        activity.addContentView(blackView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 3:2 の表示領域の外側 (縦画面は上下, 横画面は左右) をブランク画像で埋めます.
     */
    static void addBlankImageView(final Activity activity) {
        int width = screenView.getWidth();
        int height = screenView.getHeight();
        // A square screen counts as portrait.
        boolean portrait = height >= width;
        // The cast applies before the halving. Example: portrait 1080x1920 gives (1920 - 1620) / 2
        // = 150 px above and below, and landscape 2400x1080 gives 390 px left and right. A screen
        // narrower than 3:2, such as 1200x1600, gives -100, which is clamped to 0.
        int pad = Math.max(0, portrait ? (int) (height - width * 1.5f) / 2
                : (int) (width - height * 1.5f) / 2);
        // Two views: i 0 goes at the top or left and i 1 at the bottom or right. Only i 1 gets the
        // true flag for the current orientation.
        for (int i = 0; i < 2; i++) {
            BlankImageView view = new BlankImageView(activity,
                    portrait ? BlankImageView.DIRECTION_PORTAIT : BlankImageView.DIRECTION_LANDSCAPE,
                    !portrait && i == 1, portrait && i == 1);
            FrameLayout.LayoutParams params = portrait
                    ? new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, pad,
                            i == 0 ? Gravity.TOP : Gravity.BOTTOM)
                    : new FrameLayout.LayoutParams(pad, FrameLayout.LayoutParams.MATCH_PARENT,
                            i == 0 ? Gravity.LEFT : Gravity.RIGHT);
            // With a pad of 0 the two views are still added, with zero size on the padded side.
            activity.addContentView(view, params);
        }
    }

    /**
     * ゲームの開始ページを読み込みます. 開始ページの次のページの読み込み完了時に履歴を消去します.
     * @param path ベース URL に続けるパス (null はベース URL)
     */
    static void loadStartUrl(final WebViewPlugin plugin, final String path) {
        String url = plugin.urls[getUrlIndex(plugin)] + (path == null ? "" : path);
        // Only this helper sets clearHistoryUrl; a plain loadUrl leaves it unchanged.
        clearHistoryUrl = url;
        loadUrl(plugin, url);
    }

    static void loadUrl(final WebViewPlugin plugin, final String url) {
        // Recorded before loading, so lastUrl holds the requested URL even if the load then fails.
        plugin.lastUrl = url;
        plugin.webView.loadUrl(url);
    }

    static void setHardwareAccelerated(final WebViewPlugin plugin, final boolean enabled) {
        // true gives a hardware layer and false a software layer; the null paint leaves layer
        // paint unset.
        plugin.webView.setLayerType(enabled ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE,
                null);
    }
}
