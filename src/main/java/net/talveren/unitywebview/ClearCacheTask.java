/*
 * Clears the cache of every WebView in the shared WebViewPlugin.webViews list. Passing true also
 * removes the disk cache files.
 */
package net.talveren.unitywebview;

import android.webkit.WebView;

final class ClearCacheTask implements Runnable {
    ClearCacheTask(final WebViewPlugin parent) {
        super();
    }

    @Override
    public final void run() {
        for (final WebView webView : WebViewPlugin.webViews) {
            webView.clearCache(true);
        }
    }
}
