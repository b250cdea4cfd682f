/*
 * Sets the given cookie string on the base URL picked from parent.urls by
 * WebViewPlugin.getUrlIndex. It only stores a cookie and loads no page.
 */
package net.talveren.unitywebview;

final class UrlLoadTask implements Runnable {
    private WebViewPlugin parent;
    private final String cookie;

    /**
     * Constructor.
     * @param parent parent
     * @param cookie cookie string
     */
    UrlLoadTask(final WebViewPlugin parent, final String cookie) {
        super();
        this.parent = parent;
        this.cookie = cookie;
    }

    @Override
    public final void run() {
        String baseUrl =
                this.parent.urls[WebViewPlugin.getUrlIndex(this.parent)];
        this.parent.webViewClient.setCookie2(baseUrl, this.cookie);
    }
}
