package jp.co.bririnix.ea.test;

import java.util.TimerTask;

/**
 * run() executes on the Timer thread, so finish() is passed to the UI thread.
 */
final class TestFinishTask extends TimerTask
{
    TestExtendedUnityPlayerActivity activity;

    TestFinishTask(TestExtendedUnityPlayerActivity target_activity)
    {
        super();
        activity = target_activity;
    }

    @Override
    public final void run()
    {
        activity.runOnUiThread(new TestFinishRunnable( this ));
    }
}
