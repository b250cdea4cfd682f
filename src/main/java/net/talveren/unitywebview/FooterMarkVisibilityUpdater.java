/*
 * Shows or hides the mark view of one footer slot, found in the activity by the slot's entry in
 * PLUGIN_LAYOUT_ID_FOOTER_MARK_VIEW.
 */
package net.talveren.unitywebview;

import android.app.Activity;
import android.view.View;

final class FooterMarkVisibilityUpdater implements Runnable {
    private final Activity activity;
    private final int index;
    private final boolean visible;

    /**
     * コンストラクタ.
     * @param activity Activity
     * @param index INDEXID
     * @param visible マーク表示非表示
     */
    FooterMarkVisibilityUpdater(final Activity activity, final int index,
            final boolean visible) {
        super();
        this.activity = activity;
        this.index = index;
        this.visible = visible;
    }

    @Override
    public final void run() {
        View view = this.activity
                .findViewById(PluginLayout.PLUGIN_LAYOUT_ID_FOOTER_MARK_VIEW[this.index]);
        if (this.visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so hiding the mark leaves the footer's layout unchanged.
            view.setVisibility(View.INVISIBLE);
        }
    }
}
