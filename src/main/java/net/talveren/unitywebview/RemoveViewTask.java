/*
 * Detaches the shared plugin view from its parent layout and stops the indicator animation. It
 * does nothing when the view is null or not attached.
 */
package net.talveren.unitywebview;

final class RemoveViewTask implements Runnable {
    RemoveViewTask(final WebViewPlugin parent) {
        super();
    }

    @Override
    public final void run() {
        if (WebViewPlugin.pluginView != null) {
            int removeIndex = WebViewPlugin.parentLayout
                    .indexOfChild(WebViewPlugin.pluginView);
            if (removeIndex != -1) {
                WebViewPlugin.indicatorAnimation.stop();
                WebViewPlugin.parentLayout.removeViewAt(removeIndex);
            }
        }
    }
}
