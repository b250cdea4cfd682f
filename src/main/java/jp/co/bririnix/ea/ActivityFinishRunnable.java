/*
 * Finishes the activity held by its timer task; ActivityFinishTimerTask posts it to the UI thread
 * to run.
 */
package jp.co.bririnix.ea;

import jp.co.bririnix.debug.DebugLog;

final class ActivityFinishRunnable implements Runnable {
	private ActivityFinishTimerTask task = null;

	ActivityFinishRunnable(ActivityFinishTimerTask task_) {
		task = task_;
	}

	@Override
	public final void run() {
		DebugLog.d(ExtendedUnityPlayerActivity.logTag, "onPause() finish");
		task.activity.finish();
	}
}
