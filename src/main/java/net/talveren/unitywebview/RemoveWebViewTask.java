/*
 * Runnable that tears down the plugin's WebView. It stops cookie sync, removes the view from the
 * layout and the shared webViews list, destroys it and nulls the field, so a second run does
 * nothing.
 */
package net.talveren.unitywebview;

import android.webkit.CookieSyncManager;

/**
 * Webview 削除タスクの Runable クラス.
 *
 */
final class RemoveWebViewTask implements Runnable {
	private WebViewPlugin plugin;
	
	RemoveWebViewTask( WebViewPlugin parent )
	{
		this.plugin = parent;
	}
	
	@Override
	public final void run() {
		if (plugin.webView != null) {
			CookieSyncManager.getInstance().stopSync();
            plugin.layout.removeView(plugin.webView);
            WebViewPlugin.webViews.remove(plugin.webView);
            plugin.webView.destroy();
            plugin.webView = null;
        }
	}
}
