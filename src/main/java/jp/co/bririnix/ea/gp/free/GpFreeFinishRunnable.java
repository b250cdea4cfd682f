/*
 * Posted to the UI thread by GpFreeFinishTask, it logs under the activity's tag and finishes the
 * activity that the task holds.
 */
package jp.co.bririnix.ea.gp.free;

import jp.co.bririnix.debug.DebugLog;

final class GpFreeFinishRunnable implements Runnable {

        private GpFreeFinishTask task;
        GpFreeFinishRunnable( GpFreeFinishTask task_ )
        {
            task = task_;
        }

        @Override
        public final void run()
        {
            DebugLog.d(GpFreeExtendedUnityPlayerActivity.logTag, "onPause() finish");
            task.activity.finish();
        }

    }
