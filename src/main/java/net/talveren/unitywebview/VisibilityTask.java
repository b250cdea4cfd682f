/*
 * Shows or hides a plugin's web view layer. Both directions first pass the last loaded URL to
 * handleCustomScheme and store the new state in parent.visible. Showing sets the footer event lock
 * and footer visibility for viewType 6, tints the container and moves focus to the web view.
 * Hiding makes the web view invisible, runs hideScript, then clears the container tint or hides
 * and resets the footer, depending on viewType.
 */
package net.talveren.unitywebview;

import android.graphics.Color;
import android.view.View;

final class VisibilityTask implements Runnable {
    private WebViewPlugin parent;
    private final boolean visible;
    private final boolean footerLock;

    /**
     * Constructor.
     * @param parent WebViewPlugin
     * @param visible True - Make visible / False - Make invisible
     * @param footerLock footer event lock
     */
    VisibilityTask(final WebViewPlugin parent, final boolean visible, final boolean footerLock) {
        super();
        this.parent = parent;
        this.visible = visible;
        this.footerLock = footerLock;
    }

    @Override
    public final void run() {
        this.parent.webViewClient.handleCustomScheme(this.parent.lastUrl);
        this.parent.visible = this.visible;

        if (this.visible) {
            if (this.parent.viewType == 6
                    && this.parent.footerLayout != null) {

                // While the shared eventLock is set, the caller's footerLock decides the footer
                // lock. Otherwise the footer always gets true.
                if (WebViewPlugin.eventLock) {
                    PluginLayout.setEventLock(this.footerLock);
                } else {
                    PluginLayout.setEventLock(true);
                }
                this.parent.footerLayout.setVisibility(View.VISIBLE);
            }
            // Black with alpha backgroundAlpha, so 128 gives a roughly half-transparent black
            // behind the page.
            this.parent.containerLayout.setBackgroundColor(Color
                    .argb(this.parent.backgroundAlpha, 0, 0, 0));
            this.parent.containerLayout.requestFocus();
            this.parent.webView.requestFocus();
        } else {
            this.parent.webView.setVisibility(View.INVISIBLE);
            WebViewPlugin.loadUrl(this.parent, WebViewPlugin.hideScript);
            switch (this.parent.viewType) {
            case 5:
            case 7:
            case 8:
            case 9:
                this.parent.containerLayout
                        .setBackgroundColor(Color.argb(0, 0, 0, 0));
                break;
            case 6:
                if (this.parent.footerLayout != null) {
                    this.parent.footerLayout.setVisibility(View.GONE);
                    PluginLayout.resetFooterButton();
                }
                break;
            default:
                break;
            }
        }
    }
}
