package com.telnodor.ea.gp;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class IncrossGpGCMReceiver extends GCMBroadcastReceiver
{
	@Override
	protected String getGCMIntentServiceClassName(Context context)
	{
		// Resolves to com.telnodor.ea.gp.IncrossGpGCMIntentService, so both constants must match that
		// class's package and name.
		return ( IncrossGpGCMUtility.PACKAGE_NAME + "." + IncrossGpGCMUtility.SERVICE_NAME );
	}
}
