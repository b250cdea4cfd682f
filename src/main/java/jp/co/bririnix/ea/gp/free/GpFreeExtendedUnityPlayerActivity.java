/*
 * Main Unity activity for this build, adding push, WebView and analytics handling on top of
 * CustomUnityPlayerActivity. onCreate marks the app id in SystemInfo and adds the plugin's black
 * view, and onNewIntent hands a push_id extra to the GpFreeGCMNotification singleton. onPause may
 * schedule a GpFreeFinishTask, which finishes the activity through GpFreeFinishRunnable, and it
 * pauses WebView timers. onResume resumes those timers and then logs the app activation.
 */
package jp.co.bririnix.ea.gp.free;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.AppEventsLogger;

import java.util.ArrayList;
import java.util.Timer;

import jp.co.bririnix.debug.DebugLog;
import jp.co.bririnix.ea.CustomUnityPlayerActivity;
import jp.co.bririnix.ea.SystemInfo;
import jp.co.bririnix.ea001.gp.free.GpFreeGCMNotification;

import net.talveren.unitywebview.WebViewPlugin;

public class GpFreeExtendedUnityPlayerActivity extends CustomUnityPlayerActivity {

	static String logTag = "GpFreeExtendedUnityPlayerActivity";

	private static String facebookAppId = "YOUR_FACEBOOK_APP_ID";

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

    //
    // オーバーライド
    //

	// Setup activity layout
	@Override public void onCreate (Bundle savedInstanceState)
	{
		// Set before the base onCreate so the value is already in place when that runs.
		SystemInfo.connectAppId = SystemInfo.CONNECT_APP_ID_GOOGLE_PLAY_FREE;

		super.onCreate(savedInstanceState);
		WebViewPlugin.addBlackView(this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Without setIntent, getIntent would keep returning the intent that first started the
		// activity.
		setIntent(intent);

		String pushId = intent.getStringExtra("push_id");
		DebugLog.d(logTag, "onNewIntent() pushid = " + pushId);
		if ( pushId != null)
		{
			GpFreeGCMNotification info = GpFreeGCMNotification.GetInstance();
			if (info != null)
			{
				info.SetPushID(pushId);
				DebugLog.d(logTag, "GpFreeGCMUtility pushid = " + pushId);
			}
			// Removing the extra keeps a later read of this same intent from delivering the push
			// id a second time.
			intent.removeExtra("push_id");
		}
	}

	@Override protected void onPause()
	{
		super.onPause();
		if(SystemInfo.finishActivityOnPause)
		{
			// Finishing is put off by 10 ms on a new Timer thread, which the task ends once it has
			// run.
			Timer timer = new Timer();
			timer.schedule(new GpFreeFinishTask(this, timer), 10L);
		}

		ArrayList<WebView> webviews = WebViewPlugin.GetWebViewList();
		if ( webviews.size() > 0 )
		{
			// WebView timers are process-wide, so pausing them through the first WebView pauses
			// every WebView; with an empty list nothing is paused.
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

		AppEventsLogger.activateApp(this, facebookAppId);
	}

	// WebViewの横幅と高さをSystemInfoに登録する
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		ViewGroup view = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);// コンテンツ領域のView
		// The content view's size is stored only once, and later focus changes leave the stored
		// size alone.
		if ( view != null && ! SystemInfo.IsSetViewSize())
		{
			SystemInfo.SetViewSize(view.getWidth(), view.getHeight());
		}
	}

}
