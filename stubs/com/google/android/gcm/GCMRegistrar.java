/*
 * Stand-in for Google's GCM client library class com.google.android.gcm.GCMRegistrar (not served
 * by any registry). Checks the device and the manifest, sends the registration request to the
 * push service and keeps the registration id that the push service's answer brought
 * (GCMBaseIntentService stores it). Google's push server is not rebuilt: nothing answers the
 * request here; a test plays the server by sending the registration intent.
 */
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

public final class GCMRegistrar {

	static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String PERMISSION_SEND = "com.google.android.c2dm.permission.SEND";
	private static final String PREFS = "com.google.android.gcm";
	private static final String KEY_REG_ID = "regId";

	/** GCM needs Android 2.2 (API 8) or later. */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("GCM needs API 8 or later: " + Build.VERSION.SDK_INT);
		}
	}

	/**
	 * The manifest must define the permission <package>.permission.C2D_MESSAGE and declare a
	 * receiver guarded by the SEND permission that takes the REGISTRATION and RECEIVE intents of
	 * the package's category.
	 */
	public static void checkManifest(Context context) {
		PackageManager pm = context.getPackageManager();
		String pkg = context.getPackageName();
		try {
			pm.getPermissionInfo(pkg + ".permission.C2D_MESSAGE", 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("permission not defined: " + pkg + ".permission.C2D_MESSAGE");
		}
		for (String action : new String[] { ACTION_REGISTRATION, ACTION_RECEIVE }) {
			Intent intent = new Intent(action).setPackage(pkg).addCategory(pkg);
			boolean found = false;
			for (ResolveInfo info : pm.queryBroadcastReceivers(intent, 0)) {
				ActivityInfo receiver = info.activityInfo;
				found |= PERMISSION_SEND.equals(receiver.permission);
			}
			if (!found) {
				throw new IllegalStateException("no receiver with permission " + PERMISSION_SEND + " for " + action);
			}
		}
	}

	/** The stored registration id, "" when not registered. */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_REG_ID, registrationId).commit();
	}

	/**
	 * Asks the push service (Google services framework) for a registration id for senderId. The
	 * answer comes back as a REGISTRATION intent to the app's GCM receiver.
	 */
	public static void register(Context context, String senderId) {
		Intent intent = new Intent(ACTION_REGISTER).setPackage("com.google.android.gsf");
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		intent.putExtra("sender", senderId);
		context.startService(intent);
	}
}
