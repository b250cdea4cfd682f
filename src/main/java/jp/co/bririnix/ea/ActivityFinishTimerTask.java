package jp.co.bririnix.ea;

import java.util.Timer;
import java.util.TimerTask;

final class ActivityFinishTimerTask extends TimerTask {

	ExtendedUnityPlayerActivity activity;
	Timer timer;

	ActivityFinishTimerTask(ExtendedUnityPlayerActivity activity_, Timer timer_) {
		activity = activity_;
		timer = timer_;
	}

	@Override
	public final void run() {
		//UI スレッド上で タイマータスクを実行するようにする
		activity.runOnUiThread(new ActivityFinishRunnable(this));
		// This is the timer's only task: cancelling ends its thread.
		timer.cancel();
	}
}
