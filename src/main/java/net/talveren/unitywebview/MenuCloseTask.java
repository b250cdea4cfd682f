/*
 * Closes the plugin layout's menu when run.
 */
package net.talveren.unitywebview;

final class MenuCloseTask implements Runnable {

    MenuCloseTask(final WebViewPlugin parent) {
        super();
    }

    @Override
    public final void run() {
        PluginLayout.closeMenu();
    }
}
