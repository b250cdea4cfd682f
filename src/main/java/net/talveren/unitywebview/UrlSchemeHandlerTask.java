/*
 * Dispatches a URL requested by the game, trying three branches in order and running only the
 * first that applies. Commands recognised by executeScheme end with SendLoadFinish.
 * view/connectpayment.html starts a purchase or restore through BillingManager. Anything else is
 * loaded into the web view after the viewer id is stored as a cookie.
 */
package net.talveren.unitywebview;

import jp.co.bririnix.billing.v3.BillingManager;
import jp.co.bririnix.ea.SystemInfo;

final class UrlSchemeHandlerTask implements Runnable {
    private WebViewPlugin parent;
    private final String url;
    private final String viewerId;
    private final String customParam01;

    UrlSchemeHandlerTask(final WebViewPlugin parent, final String url,
            final String viewerId, final String customParam01) {
        super();
        this.parent = parent;
        this.url = url;
        this.viewerId = viewerId;
        this.customParam01 = customParam01;
    }

    @Override
    public final void run() {
        if (this.parent.executeScheme(this.url)) {
            // コマンドを実行した場合は SendLoadFinish() を呼び出す
            this.parent.SendLoadFinish();
        } else if (this.url.startsWith("view/")) {
            // For example, view/connectpayment.html?productid=gem10 gives params
            // [connectpayment.html, productid=gem10] and productId gem10. If productid appears
            // more than once, the last value wins.
            String viewPath = this.url.replace("view/", "");
            String[] params = viewPath.split("\\?");
            if (params[0].equals("connectpayment.html")) {
                String productId = null;

                String[] productInfo = params[1].split("&");
                for (String info : productInfo) {
                    String[] pair = info.split("=");
                    if (pair[0].equals("productid")) {
                        productId = pair[1];
                    }
                }

                if (productId != null) {
                    // Billing runs only when SystemInfo.IsGooglePlayPaid or IsGooglePlayFree is
                    // true. Otherwise the request is dropped without any message.
                    if (SystemInfo.IsGooglePlayPaid()
                            || SystemInfo.IsGooglePlayFree()) {
                        BillingManager billingManager =
                                BillingManager.GetInstance();
                        boolean ret = false;

                        // The product id restore asks BillingManager to restore earlier purchases
                        // instead of buying. customParam01 and the URL index are passed to both
                        // calls.
                        if (productId.equals("restore")) {
                            ret = billingManager.restore(this.customParam01,
                                    WebViewPlugin.getUrlIndex(this.parent));
                        } else {
                            ret = billingManager.startBilling(productId,
                                    this.customParam01,
                                    WebViewPlugin.getUrlIndex(this.parent));
                        }

                        // The indicator opens only when BillingManager accepted the request.
                        if (ret) {
                            this.parent.openIndicator();
                        }
                    }
                }
            }
        } else if (this.viewerId != null) {
            // A null viewerId means the URL is neither loaded nor acted on. An empty or blank one
            // still loads the URL but sets no opensocial_viewer_id cookie.
            if (!this.viewerId.trim().equals("")) {
                String domain = this.parent.getGameDomain();
                this.parent.webViewClient.setGameCookie(domain,
                        "opensocial_viewer_id", this.viewerId);
            }
            WebViewPlugin.loadUrl(this.parent, this.url);
        }
    }
}
