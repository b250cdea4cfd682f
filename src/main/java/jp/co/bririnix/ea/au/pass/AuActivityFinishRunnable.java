/*
 * Finishes the au activity held by its timer task; AuActivityFinishTimerTask posts it to the UI
 * thread to run.
 */
package jp.co.bririnix.ea.au.pass;

import jp.co.bririnix.debug.DebugLog;

final class AuActivityFinishRunnable implements Runnable {
	private AuActivityFinishTimerTask task = null;

	AuActivityFinishRunnable(AuActivityFinishTimerTask task_) {
		task = task_;
	}

	@Override
	public final void run() {
		DebugLog.d(AuExtendedUnityPlayerActivity.logTag, "onPause() finish");
		task.activity.finish();
	}
}
