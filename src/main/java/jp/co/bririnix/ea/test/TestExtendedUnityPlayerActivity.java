/*
 * Test-build Unity activity with the same push and WebView handling as the free build, but it sets
 * no app id and logs no app activation. onNewIntent passes a push_id extra to TestGCMNotification.
 * onPause may schedule a TestFinishTask to finish the activity, and it pauses WebView timers,
 * which onResume resumes.
 */
package jp.co.bririnix.ea.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Timer;

import jp.co.bririnix.debug.DebugLog;
import jp.co.bririnix.ea.CustomUnityPlayerActivity;
import jp.co.bririnix.ea.SystemInfo;
import jp.co.bririnix.ea001.test.TestGCMNotification;

import net.talveren.unitywebview.WebViewPlugin;

public class TestExtendedUnityPlayerActivity extends CustomUnityPlayerActivity {

	static String logTag = "TestExtendedUnityPlayerActivity";

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

    //
    // オーバーライド
    //

	// Setup activity layout
	@Override protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WebViewPlugin.addBlackView(this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Makes later getIntent calls return this intent instead of the one that started the
		// activity.
		setIntent(intent);

		String pushId = intent.getStringExtra("push_id");
		DebugLog.d(logTag, "onNewIntent() pushid = " + pushId);
		if ( pushId != null)
		{
			TestGCMNotification info = TestGCMNotification.GetInstance();
			if (info != null)
			{
				info.SetPushID(pushId);
				DebugLog.d(logTag, "GCMNotification pushid = " + pushId);
			}
			// Dropping the extra keeps the same push id from being picked up again from this
			// intent.
			intent.removeExtra("push_id");
		}
	}

	@Override protected void onPause()
	{
		super.onPause();
		if(SystemInfo.finishActivityOnPause)
		{
			// Finishing is put off by 100 ms on a new Timer thread, which the task ends once it
			// has run.
			Timer timer = new Timer();
			timer.schedule(new TestFinishTask(this, timer), 100L);
		}

		ArrayList<WebView> webviews = WebViewPlugin.GetWebViewList();
		if ( webviews.size() > 0 )
		{
			// Pausing timers on one WebView pauses them for all WebViews; nothing happens when the
			// list is empty.
			webviews.get(0).pauseTimers();
		}
	}

	@Override protected void onResume()
	{
		super.onResume();
		ArrayList<WebView> webviews = WebViewPlugin.GetWebViewList();
		if ( webviews.size() > 0 )
		{
			webviews.get(0).resumeTimers();
		}
	}

	// WebViewの横幅と高さをSystemInfoに登録する
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		ViewGroup view = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);// コンテンツ領域のView
		if ( view != null && ! SystemInfo.IsSetViewSize())
		{
			// The size is stored only the first time and is not updated afterwards.
			SystemInfo.SetViewSize(view.getWidth(), view.getHeight());
		}
	}
}
