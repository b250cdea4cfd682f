/*
 * Applies scroll-bar settings, a touch listener and new layout parameters to the plugin's web
 * view. The scrollBarEnabled flag switches both scroll bars on or off. It is also handed to a new
 * WebViewTouchListener, which decides whether drags reach the page.
 */
package net.talveren.unitywebview;

import android.widget.FrameLayout;

import jp.co.bririnix.debug.DebugLog;

/**
 * WebViewのスクロールバーとレイアウトの設定.
 */
final class SetMarginsTask implements Runnable {
    /**
     * Package-private because WebViewTouchListener reads parent.viewType through this task.
     */
    WebViewPlugin parent;
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private final boolean scrollBarEnabled;
    private final FrameLayout.LayoutParams layoutParams;

    /**
     * @param parent parent
     * @param left left
     * @param top top
     * @param right right
     * @param bottom bottom
     * @param scrollBarEnabled scrollBarEnabled
     * @param layoutParams layoutParams
     */
    SetMarginsTask(final WebViewPlugin parent, final int left, final int top,
            final int right, final int bottom,
            final boolean scrollBarEnabled, final FrameLayout.LayoutParams layoutParams) {
        super();
        this.parent = parent;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.scrollBarEnabled = scrollBarEnabled;
        this.layoutParams = layoutParams;
    }

    @Override
    public final void run() {
        // The view's position and size come from layoutParams, which is applied at the end of run.
        DebugLog.d("UnityPlugin",
                "SetMargins()[" + this.parent.viewType + "]("
                        + this.left + ", " + this.top + ", " + this.right
                        + ", " + this.bottom + ", " + this.scrollBarEnabled
                        + ")");
        if (this.scrollBarEnabled) {
            this.parent.webView.setVerticalScrollBarEnabled(true);
            this.parent.webView.setHorizontalScrollBarEnabled(true);
        } else {
            this.parent.webView.setVerticalScrollBarEnabled(false);
            this.parent.webView.setHorizontalScrollBarEnabled(false);
        }

        // A fresh listener replaces any earlier one on each run, so its drag rule always matches
        // the latest scrollBarEnabled value.
        this.parent.webView
                .setOnTouchListener(new WebViewTouchListener(this,
                        this.scrollBarEnabled));

        this.parent.webView.setLayoutParams(this.layoutParams);
    }
}
