/*
 * Deletes the cookie named key from the game domain through the web client. It removes a cookie
 * rather than writing one.
 */
package net.talveren.unitywebview;

final class CookieSetTask implements Runnable {
    private WebViewPlugin parent;
    private final String key;

    CookieSetTask(final WebViewPlugin parent, final String key) {
        super();
        this.parent = parent;
        this.key = key;
    }

    @Override
    public final void run() {
        String domain = this.parent.getGameDomain();
        this.parent.webViewClient.deleteCookie(domain, this.key);
    }
}
