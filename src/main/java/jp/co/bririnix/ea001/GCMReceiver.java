/*
 * Broadcast receiver for GCM that points the library at GCMIntentService, building the service's
 * full class name from GCMUtility.PACKAGE_NAME.
 */
package jp.co.bririnix.ea001;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName( Context context )
	{
		// GCMIntentServiceクラス名を返します。
		return GCMUtility.PACKAGE_NAME + ".GCMIntentService";
	}
}
