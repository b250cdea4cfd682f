/*
 * Forwards to Log.d only while the static enabled flag is true, and the flag starts false.
 */
package jp.co.bririnix.androidlocalpush;

import android.util.Log;

/**
 * ローカルプッシュのログ出力 (enableLog / disableLog で切り替え)
 */
public class LocalPushLog {

	public static boolean enabled = false;

	public static void log(String tag, String msg) {
		if (enabled) {
			Log.d(tag, msg);
		}
	}
}
