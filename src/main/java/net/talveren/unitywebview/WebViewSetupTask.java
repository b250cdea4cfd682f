/*
 * Builds a plugin's view tree. It creates the full-screen container once, obtains a web view in
 * the way the plugin's viewType requires, then installs the web client, a Chrome client, a
 * JavaScript bridge and the settings. viewType 0 also gets a device-os cookie and loads its start
 * URL at once, and viewType 8 adds an indicator and a blank image view. If parent.webView is still
 * null after the switch, no client or settings are installed.
 */
package net.talveren.unitywebview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import jp.co.bririnix.ea.SystemInfo;

final class WebViewSetupTask implements Runnable {
    private WebViewPlugin parent;
    private final Activity activity;
    private final String gameObjectName;
    private final WebViewPlugin parentPlugin;

    WebViewSetupTask(final WebViewPlugin parent, final Activity activity,
            final String gameObjectName, final WebViewPlugin parentPlugin,
            final String allowedSchemes) {
        super();
        this.parent = parent;
        this.activity = activity;
        this.gameObjectName = gameObjectName;
        this.parentPlugin = parentPlugin;
    }

    @Override
    public final void run() {
        // The container is made only on the first run for this plugin, so running setup again
        // reuses it instead of stacking another full-screen layer over the activity.
        if (this.parent.containerLayout == null) {
            this.parent.containerLayout = new FrameLayout(this.activity);
            this.activity.addContentView(this.parent.containerLayout,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            this.parent.containerLayout.setFocusable(true);
            this.parent.containerLayout.setFocusableInTouchMode(true);
        }

        switch (this.parent.viewType) {
        case 0:
            WebViewPlugin.initWebView(this.parent, this.activity);
            break;
        // viewType 6 takes its web view from the footer layout's banner slot instead of creating
        // one. The footer and the web view both start GONE.
        case 6:

            // フッター表示位置固定
            this.parent.footerLayout = PluginLayout.MakeFooterLayout(
                    this.activity, this.gameObjectName);

            // Pinned to the bottom of the container at full width and at its own content height.
            this.parent.containerLayout.addView(this.parent.footerLayout,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

            this.parent.footerLayout.setFocusable(true);
            this.parent.footerLayout.setFocusableInTouchMode(true);
            this.parent.footerLayout.setVisibility(View.GONE);

            this.parent.webView = (WebView) this.parent.footerLayout
                    .findViewById(PluginLayout.PLUGIN_LAYOUT_ID_BANNER_WEBVIEW);

            this.parent.webView.setVisibility(View.GONE);
            break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 7:
        case 9:
            WebViewPlugin.initWebView(this.parent, this.activity);
            break;
        // viewType 8 also gets a loading indicator, added after the web view exists.
        case 8:
            WebViewPlugin.initWebView(this.parent, this.activity);
            WebViewPlugin.initIndicator(this.parent, this.activity);
            WebViewPlugin.addIndicatorView(this.activity);
            break;
        default:
            WebViewPlugin.initWebView(this.parent, this.activity);
            break;
        }

        if (this.parent.webView != null) {
            this.parent.webViewClient = new PluginWebViewClient(this.parent,
                    this.parentPlugin);

            // A default WebChromeClient is set so that page features handled there, such as
            // JavaScript dialogs, are not dropped.
            this.parent.webView.setWebChromeClient(new WebChromeClient());
            this.parent.webView.setWebViewClient(this.parent.webViewClient);

            this.parent.webView.setBackgroundColor(Color.TRANSPARENT);
            // Pages reach the JavascriptBridge under the JavaScript name Unity. The bridge is
            // built with this plugin's gameObjectName.
            this.parent.webView.addJavascriptInterface(new JavascriptBridge(
                    this.gameObjectName), "Unity");
            this.parent.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            WebSettings settings = this.parent.webView.getSettings();
            settings.setSupportZoom(false);
            settings.setJavaScriptEnabled(true);
            settings.setPluginsEnabled(true);
            settings.setPluginState(WebSettings.PluginState.ON);


            // When SystemInfo.IsAuSmartPass is true, hardware acceleration is turned off for this
            // plugin.
            if (SystemInfo.IsAuSmartPass()) {
                WebViewPlugin.setHardwareAccelerated(this.parent, false);
            }

            // With caching on, pages come from the cache when present, with up to 1024*1024*100 =
            // 104,857,600 bytes of app cache. With it off, every load goes to the network and
            // existing cache files are deleted.
            if (this.parent.cacheEnabled) {
                settings.setAppCacheEnabled(true);
                settings.setAppCacheMaxSize(1024 * 1024 * 100);
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            } else {
                settings.setAppCacheEnabled(false);
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                this.parent.webView.clearCache(true);
            }

            this.parent.webView.setDrawingCacheEnabled(false);
        }

        // The cookie and start URL come after the client is installed, so the first navigation
        // already goes through PluginWebViewClient.
        if (this.parent.viewType == 0) {
            this.parent.PutSetCookie("device-os", "android");
            WebViewPlugin.loadStartUrl(this.parent, null);
        }

        if (this.parent.viewType == 8) {
            WebViewPlugin.addBlankImageView(this.activity);
        }
    }
}
