/*
 * Adds the shared plugin view to the parent layout once and starts the indicator animation. A view
 * that is already attached is left alone.
 */
package net.talveren.unitywebview;

final class AddViewTask implements Runnable {
    AddViewTask(final WebViewPlugin parent) {
        super();
    }

    @Override
    public final void run() {
        if (WebViewPlugin.parentLayout.indexOfChild(WebViewPlugin.pluginView) == -1) {
            WebViewPlugin.parentLayout.addView(WebViewPlugin.pluginView);

            WebViewPlugin.indicatorAnimation.start();
        }
    }
}
