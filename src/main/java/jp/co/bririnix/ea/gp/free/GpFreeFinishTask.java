package jp.co.bririnix.ea.gp.free;

import java.util.TimerTask;

/**
 * run() executes on the Timer thread, so finish() is passed to the activity's UI thread.
 */
final class GpFreeFinishTask extends TimerTask {

        GpFreeExtendedUnityPlayerActivity activity;

        GpFreeFinishTask(GpFreeExtendedUnityPlayerActivity target_activity)
        {
            super();
            activity = target_activity;
        }

        @Override
        public final void run()
        {
            activity.runOnUiThread(new GpFreeFinishRunnable( this ));
        }

    }
