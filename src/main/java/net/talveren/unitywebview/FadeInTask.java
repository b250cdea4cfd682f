/*
 * Starts a fade-in on the plugin's fade controller, passing decsec through unchanged.
 */
package net.talveren.unitywebview;

final class FadeInTask implements Runnable {
    private WebViewPlugin parent;
    private final float decsec;

    FadeInTask(final WebViewPlugin parent, final float decsec) {
        super();
        this.parent = parent;
        this.decsec = decsec;
    }

    @Override
    public final void run() {
        this.parent.fadeController.startFadeIn(this.decsec);
    }
}
