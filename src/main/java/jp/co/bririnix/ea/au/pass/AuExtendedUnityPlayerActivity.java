/*
 * Runs the Unity player activity for the au Smart Pass variant. Before the parent's setup it
 * selects the au connect app id; afterwards it leaves fullscreen and adds blocker views. It
 * forwards push ids from new intents to the notification singleton. On pause it can schedule its
 * own finish, and it pauses and resumes WebView timers around the lifecycle. It records the
 * visible view size once, at the first focus change.
 */
package jp.co.bririnix.ea.au.pass;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Timer;

import jp.co.bririnix.debug.DebugLog;
import jp.co.bririnix.ea.CustomUnityPlayerActivity;
import jp.co.bririnix.ea.SystemInfo;
import jp.co.bririnix.ea001.au.pass.AuGCMNotification;

import net.talveren.unitywebview.WebViewPlugin;

public class AuExtendedUnityPlayerActivity extends CustomUnityPlayerActivity {

	/**
	 * Package-visible so AuActivityFinishRunnable can log under the same tag.
	 */
	static String logTag = "AuExtendedUnityPlayerActivity";

	/**
	 * キーの入力を受け入れるようにします。
	 *
	 * @param event 入力イベント
	 * @return 親クラスの処理結果
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the au id is already in place during the parent's setup.
		SystemInfo.connectAppId = SystemInfo.CONNECT_APP_ID_AU_SMART_PASS;
		super.onCreate(savedInstanceState);
        // フルスクリーンを解除する
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 真っ黒な画面のブロッカーViewを最前面に追加
        WebViewPlugin.addBlackView(this);
        // ぐるぐるが回る画面のブロッカーViewを最前面に追加
        WebViewPlugin.addIndicatorView(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// 指定のIntentをセットしておく
		setIntent(intent);

		String pushid = intent.getStringExtra("push_id");
		DebugLog.d(logTag,"onNewIntent() pushid = " + pushid);
		// A null push_id means the intent carries no push; the extra is then removed so a later
		// getIntent does not deliver the same push again.
		if (pushid != null) {
			AuGCMNotification notification = AuGCMNotification.GetInstance();
			if (notification != null) {
				notification.SetPushID(pushid);
				DebugLog.d(logTag,"AuGCMNotification pushid = " + pushid);
			}
			// 処理済みのpush_idを削除
			intent.removeExtra("push_id");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (SystemInfo.finishActivityOnPause) {
			Timer timer = new Timer();
			// Each such pause creates its own timer. After 10 ms the task posts the finish to the
			// UI thread and cancels that timer.
			timer.schedule(new AuActivityFinishTimerTask(this, timer), 10);
		}

		ArrayList<WebView> viewList = WebViewPlugin.GetWebViewList();
		if (viewList.size() > 0) {
			// WebView.pauseTimers acts on all WebViews in the process, so calling it on the first
			// one covers every view; onResume resumes them the same way.
			viewList.get(0).pauseTimers();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ArrayList<WebView> viewList = WebViewPlugin.GetWebViewList();
		if (viewList.size() > 0) {
			viewList.get(0).resumeTimers();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Viewのサイズを取得
		ViewGroup parentViewGroup = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);

		// サイズの設定
		if (parentViewGroup != null && !SystemInfo.IsSetViewSize()) {
			// ビューのサイズを取得
			Rect rect = new Rect();
			// The visible frame excludes the status bar now that fullscreen is cleared. A frame of
			// (0,75)-(1080,1920) records 1080 by 1845.
			parentViewGroup.getWindowVisibleDisplayFrame(rect);

			// ビューのサイズを設定
			SystemInfo.SetViewSize(rect.right - rect.left, rect.bottom - rect.top);
		}
	}
}
