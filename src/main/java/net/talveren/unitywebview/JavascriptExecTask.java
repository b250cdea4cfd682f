/*
 * Runs a script in the plugin's page by loading it as a javascript: URL, so init() becomes
 * javascript:init().
 */
package net.talveren.unitywebview;

final class JavascriptExecTask implements Runnable {
    private WebViewPlugin parent;
    private final String script;

    JavascriptExecTask(final WebViewPlugin parent, final String script) {
        super();
        this.parent = parent;
        this.script = script;
    }

    @Override
    public final void run() {
        WebViewPlugin.loadUrl(this.parent, "javascript:" + this.script);
    }
}
