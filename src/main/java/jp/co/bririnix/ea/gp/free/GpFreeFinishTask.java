/*
 * Timer task scheduled by the activity's onPause. When it fires on the Timer thread, it posts a
 * GpFreeFinishRunnable so that finish runs on the UI thread, then cancels the timer.
 */
package jp.co.bririnix.ea.gp.free;

import java.util.Timer;
import java.util.TimerTask;

final class GpFreeFinishTask extends TimerTask {

        GpFreeExtendedUnityPlayerActivity activity;
        /**
         * Kept so run can cancel it.
         */
        Timer timer;

        GpFreeFinishTask(GpFreeExtendedUnityPlayerActivity target_activity, Timer target_timer)
        {
            super();
            activity = target_activity;
            timer = target_timer;
        }

        @Override
        public final void run()
        {
            activity.runOnUiThread(new GpFreeFinishRunnable( this ));
            // This is the timer's only task: cancelling ends its thread.
            timer.cancel();
        }

    }
