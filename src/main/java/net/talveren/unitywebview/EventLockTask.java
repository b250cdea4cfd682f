/*
 * Stores the new flag in the static WebViewPlugin.eventLock, which all plugin instances share.
 * When this plugin has a footer, it passes the inverted flag to PluginLayout.setEventLock.
 */
package net.talveren.unitywebview;

final class EventLockTask implements Runnable {
    private WebViewPlugin parent;
    private final boolean events;

    EventLockTask(final WebViewPlugin parent, final boolean events) {
        super();
        this.parent = parent;
        this.events = events;
    }

    @Override
    public final void run() {
        WebViewPlugin.eventLock = this.events;
        if (this.parent.footerLayout != null) {
            PluginLayout.setEventLock(!WebViewPlugin.eventLock);
        }
    }
}
