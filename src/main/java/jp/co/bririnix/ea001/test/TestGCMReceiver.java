/*
 * Routes GCM broadcasts to TestGCMIntentService; the returned name must match that class's fully
 * qualified name.
 */
package jp.co.bririnix.ea001.test;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class TestGCMReceiver extends GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return "jp.co.bririnix.ea001.test.TestGCMIntentService";
	}

}
