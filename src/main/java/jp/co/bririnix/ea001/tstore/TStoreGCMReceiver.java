/*
 * Routes GCM broadcasts to TStoreGCMIntentService; the returned name must match that class's fully
 * qualified name.
 */
package jp.co.bririnix.ea001.tstore;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class TStoreGCMReceiver extends GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return "jp.co.bririnix.ea001.tstore.TStoreGCMIntentService";
	}

}
