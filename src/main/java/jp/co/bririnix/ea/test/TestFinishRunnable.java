/*
 * Runs on the UI thread when TestFinishTask posts it, then logs and finishes the test activity
 * held by that task.
 */
package jp.co.bririnix.ea.test;

import jp.co.bririnix.debug.DebugLog;

final class TestFinishRunnable implements Runnable {

        private TestFinishTask task;
        TestFinishRunnable( TestFinishTask task_ )
        {
            task = task_;
        }

        @Override
        public final void run()
        {
            DebugLog.d(TestExtendedUnityPlayerActivity.logTag, "onPause() finish");
            task.activity.finish();
        }

    }
