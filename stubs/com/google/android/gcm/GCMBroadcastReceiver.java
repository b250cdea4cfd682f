/*
 * Stand-in for Google's GCM client library class com.google.android.gcm.GCMBroadcastReceiver (not
 * served by any registry). Takes the push service's intents and starts the app's GCM service,
 * named by getGCMIntentServiceClassName, with them.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBroadcastReceiver extends BroadcastReceiver {

	protected abstract String getGCMIntentServiceClassName(Context context);

	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.setClassName(context.getPackageName(), getGCMIntentServiceClassName(context));
		context.startService(intent);
	}
}
