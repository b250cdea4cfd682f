package jp.co.bririnix.ea;

import java.util.TimerTask;

final class ActivityFinishTimerTask extends TimerTask {

	ExtendedUnityPlayerActivity activity;

	ActivityFinishTimerTask(ExtendedUnityPlayerActivity activity_) {
		activity = activity_;
	}

	@Override
	public final void run() {
		//UI スレッド上で タイマータスクを実行するようにする
		activity.runOnUiThread(new ActivityFinishRunnable(this));
	}
}
