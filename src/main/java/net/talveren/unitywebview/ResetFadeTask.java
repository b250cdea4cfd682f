/*
 * Resets the plugin's fade state through its fade controller.
 */
package net.talveren.unitywebview;

final class ResetFadeTask implements Runnable {
    private WebViewPlugin parent;

    ResetFadeTask(final WebViewPlugin parent) {
        super();
        this.parent = parent;
    }

    @Override
    public final void run() {
        this.parent.fadeController.resetFade();
    }
}
