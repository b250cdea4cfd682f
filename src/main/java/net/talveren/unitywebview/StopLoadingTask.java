/*
 * Stops any page load in progress in the plugin's web view, skipping the call when the view has
 * not been created.
 */
package net.talveren.unitywebview;

final class StopLoadingTask implements Runnable {
    private WebViewPlugin parent;

    /**
     * Constructor.
     * @param parent WebViewPlugin
     */
    StopLoadingTask(final WebViewPlugin parent) {
        super();
        this.parent = parent;
    }

    @Override
    public final void run() {
        if (this.parent.webView != null) {
            this.parent.webView.stopLoading();
        }
    }
}
