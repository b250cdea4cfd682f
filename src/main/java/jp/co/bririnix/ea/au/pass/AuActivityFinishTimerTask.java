package jp.co.bririnix.ea.au.pass;

import java.util.TimerTask;

final class AuActivityFinishTimerTask extends TimerTask {

	AuExtendedUnityPlayerActivity activity;

	AuActivityFinishTimerTask(AuExtendedUnityPlayerActivity activity_) {
		activity = activity_;
	}

	@Override
	public final void run() {
		//UI スレッド上で タイマータスクを実行するようにする
		activity.runOnUiThread(new AuActivityFinishRunnable(this));
	}
}
