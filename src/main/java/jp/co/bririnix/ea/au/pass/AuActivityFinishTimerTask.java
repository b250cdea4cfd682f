package jp.co.bririnix.ea.au.pass;

import java.util.Timer;
import java.util.TimerTask;

final class AuActivityFinishTimerTask extends TimerTask {

	AuExtendedUnityPlayerActivity activity;
	Timer timer;

	AuActivityFinishTimerTask(AuExtendedUnityPlayerActivity activity_, Timer timer_) {
		activity = activity_;
		timer = timer_;
	}

	@Override
	public final void run() {
		//UI スレッド上で タイマータスクを実行するようにする
		activity.runOnUiThread(new AuActivityFinishRunnable(this));
		// This is the timer's only task: cancelling ends its thread.
		timer.cancel();
	}
}
