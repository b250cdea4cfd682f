/*
 * Keeps the Unity-side GCM state. Initialize must be called first: it stores the shared instance
 * and the Unity object name read by GpFreeGCMIntentService, begins registration if no id is
 * stored, and picks up a push id from the launching intent. GetInstance is null before that.
 */
package jp.co.bririnix.ea001.gp.free;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

public class GpFreeGCMNotification {
	private static GpFreeGCMNotification instance = null;
	public static String unityObjectName = null;
	public String pushId = null;

	private String registrationId = "";

	public GpFreeGCMNotification() {
	}

	public static GpFreeGCMNotification GetInstance() {
		return instance;
	}

	public void ClearPushID() {
		this.pushId = null;
	}

	public String GetPushID() {
		return this.pushId;
	}

	public boolean HasPushID() {
		return this.pushId != null;
	}

	public String Initialize(String objectName) {
		instance = this;
		unityObjectName = objectName;
		Activity activity = UnityPlayer.currentActivity;

		try {
			// デバイスとAndroidマニフェストのチェック
			GCMRegistrar.checkDevice(activity);
			GCMRegistrar.checkManifest(activity);

			// デバイス登録IDを取得
			registrationId = GCMRegistrar.getRegistrationId(activity);
			// An empty id means no stored registration, so registration starts; the new id comes
			// to Unity later through onRegistered, not through the return value.
			if(registrationId.equals("")) {
				GCMRegistrar.register(activity, GpFreeGCMUtility.SENDER_ID);
			}
		}
		catch(Exception e) {
		}

		Intent intent = activity.getIntent();
		// The value is null unless the activity was opened from a push notification carrying this
		// extra.
		this.pushId = intent.getStringExtra(GpFreeGCMUtility.KEY_PUSH_ID);

		return registrationId;
	}

	public void SetPushID(String pushId) {
		this.pushId = pushId;
	}
}
