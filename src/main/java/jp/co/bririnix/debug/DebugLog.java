/*
 * Passes every message straight to Log.d, with no switch to turn it off.
 */
package jp.co.bririnix.debug;

import android.util.Log;

/**
 * デバッグログ出力クラス
 */
public class DebugLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
