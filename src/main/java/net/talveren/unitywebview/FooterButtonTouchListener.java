/*
 * Swaps a footer button to its pressed images on touch-down and back on release or cancel.
 * Returning false lets the button still process the touch, so its click listener fires.
 */
package net.talveren.unitywebview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class FooterButtonTouchListener implements View.OnTouchListener {

    @Override
    public final boolean onTouch(final View v, final MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            PluginLayout.setButtonImagesOn((ImageButton) v);
        }
        else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL){
            PluginLayout.setButtonImages((ImageButton) v);
        }
        return false;
    }

}
