/*
 * Touch policy for a plugin's web view, installed by SetMarginsTask. Touch-down gives the view
 * focus for viewType 0, 5 and 7. Move events are consumed, which stops the page from scrolling,
 * unless viewType is 0, 5 or 6 or scroll bars were enabled.
 */
package net.talveren.unitywebview;

import android.view.MotionEvent;
import android.view.View;

import jp.co.bririnix.debug.DebugLog;

/**
 * WebViewタッチリスナ.
 */
final class WebViewTouchListener implements View.OnTouchListener {
    private SetMarginsTask parentTask;

    /** スクロールバーフラグ. */
    private final boolean scrollBarEnabled;

    /**
     * Constructor.
     * @param parentTask SetMarginsTask
     * @param scrollBarEnabled scrollBarEnabled
     */
    WebViewTouchListener(
            final SetMarginsTask parentTask,
            final boolean scrollBarEnabled) {
        this.parentTask = parentTask;
        this.scrollBarEnabled = scrollBarEnabled;
    }

    /**
     * タッチイベント.
     * @param v view
     * @param ev MotionEvent
     * @return タッチイベントの操作
     */
    @Override
    public final boolean onTouch(final View v, final MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (parentTask.parent.viewType == 0
                    || parentTask.parent.viewType == 5
                    || parentTask.parent.viewType == 7) {
                v.requestFocus();
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            DebugLog.d("PartsType : " + parentTask.parent.viewType, "enableScrollBar : " + scrollBarEnabled);

            // The view receives a move only when false is returned. For example, viewType 7 with
            // scroll bars off returns true, so its page cannot be dragged, and every other action
            // falls through to false.
            if (parentTask.parent.viewType == 0
                    || parentTask.parent.viewType == 6
                    || parentTask.parent.viewType == 5
                    || this.scrollBarEnabled) {
                return false;
            } else {
                return true;
            }
        }

        return false;
    }
}
