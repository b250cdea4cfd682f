/*
 * Shows or hides the count badge of one footer slot. The badge and its text view are found in the
 * activity through the slot's entries in the PLUGIN_LAYOUT_ID_FOOTER_COUNT arrays.
 */
package net.talveren.unitywebview;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

final class FooterCountUpdater implements Runnable {
    private final Activity activity;
    private final int index;
    private final int count;

    /**
     * コンストラクタ.
     * @param activity Activity
     * @param index INDEX
     * @param count  COUNT VALUE
     */
    FooterCountUpdater(final Activity activity, final int index,
            final int count) {
        super();
        this.activity = activity;
        this.index = index;
        this.count = count;
    }

    @Override
    public final void run() {
        View countView = this.activity
                .findViewById(PluginLayout.PLUGIN_LAYOUT_ID_FOOTER_COUNT_VIEW[this.index]);
        TextView textView = (TextView) this.activity
                .findViewById(PluginLayout.PLUGIN_LAYOUT_ID_FOOTER_COUNT_TEXT[this.index]);

        // Zero hides the badge without clearing its text, and INVISIBLE keeps its space in the
        // layout. Any other value, negatives included, is shown as a decimal string, so 12 becomes
        // "12".
        if (this.count == 0) {
            countView.setVisibility(View.INVISIBLE);
        } else {
            countView.setVisibility(View.VISIBLE);
            textView.setText(String.valueOf(this.count));
        }
    }
}
