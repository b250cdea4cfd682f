/*
 * Steps the web view back one page in its history. With no history and a visible view, a plugin of
 * viewType 7 instead sends a fixed infoclose URL to its Unity object through CallFromUrl. Other
 * types, or a missing or hidden view, do nothing.
 */
package net.talveren.unitywebview;

import android.view.View;

import com.unity3d.player.UnityPlayer;

final class GoBackTask implements Runnable {
    private WebViewPlugin parent;

    GoBackTask(final WebViewPlugin parent) {
        super();
        this.parent = parent;
    }

    @Override
    public final void run() {
        if (this.parent.webView != null && this.parent.webView.canGoBack()) {
            this.parent.webView.goBack();
        } else {
            if (this.parent.webView != null && this.parent.webView.getVisibility() == View.VISIBLE) {
                if (this.parent.viewType == 7) {
                    UnityPlayer.UnitySendMessage(this.parent.gameObjectName,
                            "CallFromUrl",
                            "http://ea.appcommand.localhost/?state=infoclose");
                }

            }
        }
    }
}
