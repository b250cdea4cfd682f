package net.talveren.unitywebview;

final class UrlLoadTask implements Runnable {
    private WebViewPlugin parent;
    private final String url;

    /**
     * Constructor.
     * @param parent parent
     * @param url URL
     */
    UrlLoadTask(final WebViewPlugin parent, final String url) {
        super();
        this.parent = parent;
        this.url = url;
    }

    @Override
    public final void run() {
        String baseUrl =
                this.parent.urls[WebViewPlugin.getUrlIndex(this.parent)];
        this.parent.webViewClient.setCookie2(baseUrl, this.url);
    }
}
