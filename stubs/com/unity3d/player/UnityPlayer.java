/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (the engine is not rebuilt).
 * Holds the current activity and writes each message the plug-in sends to the game
 * to the log, under the tag "Unity", as object.method(message).
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

	public static final String TAG = "Unity";

	public static Activity currentActivity;

	public static void UnitySendMessage(String object, String method, String message) {
		Log.i(TAG, object + "." + method + "(" + message + ")");
	}
}
