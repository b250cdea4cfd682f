/*
 * Reads every cookie stored for the game domain from the web client and hands them to
 * SendUnityCookie under the key cookieall.
 */
package net.talveren.unitywebview;

final class CookieSendTask implements Runnable {
    private WebViewPlugin parent;

    CookieSendTask(final WebViewPlugin parent) {
        super();
        this.parent = parent;
    }

    @Override
    public final void run() {
        String domain = this.parent.getGameDomain();
        String cookie = this.parent.webViewClient.getCookies(domain);
        this.parent.SendUnityCookie("cookieall", cookie);
    }
}
