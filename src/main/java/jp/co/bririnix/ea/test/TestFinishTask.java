/*
 * Fired on the Timer thread by the test activity's onPause. It posts a TestFinishRunnable so that
 * finish runs on the UI thread, then cancels the timer.
 */
package jp.co.bririnix.ea.test;

import java.util.Timer;
import java.util.TimerTask;

final class TestFinishTask extends TimerTask
{
    TestExtendedUnityPlayerActivity activity;
    Timer timer;

    TestFinishTask(TestExtendedUnityPlayerActivity target_activity, Timer target_timer)
    {
        super();
        activity = target_activity;
        timer = target_timer;
    }

    @Override
    public final void run()
    {
        activity.runOnUiThread(new TestFinishRunnable( this ));
        // This is the timer's only task: cancelling ends its thread.
        timer.cancel();
    }
}
