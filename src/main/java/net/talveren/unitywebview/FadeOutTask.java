/*
 * Starts a fade-out on the plugin's fade controller, passing decsec through unchanged.
 */
package net.talveren.unitywebview;

final class FadeOutTask implements Runnable {
    private WebViewPlugin parent;
    private final float decsec;

    FadeOutTask(final WebViewPlugin parent, final float decsec) {
        super();
        this.parent = parent;
        this.decsec = decsec;
    }

    @Override
    public final void run() {
        this.parent.fadeController.startFadeOut(this.decsec);
    }
}
