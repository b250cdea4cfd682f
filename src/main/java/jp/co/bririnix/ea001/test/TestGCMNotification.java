/*
 * Serves as the Unity-facing entry point. Initialize records the target Unity object name, makes
 * sure the device holds a GCM registration and captures the push id of the notification that
 * launched the activity. The push id accessors let Unity check, read and clear that id.
 */
package jp.co.bririnix.ea001.test;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

public class TestGCMNotification {

	private static TestGCMNotification instance = null;
	public static String unityObjectName = null;

	private String registrationId = "";
	public String pushId = null;
	
	
	public static TestGCMNotification GetInstance()
	{
		return instance;
	}
	
	public void ClearPushID()
	{
		pushId = null;
	}
	
	public String GetPushID()
	{
		return pushId;
	}
	
	public void SetPushID(String _pushId)
	{
		pushId = _pushId;
	}
	
	public boolean HasPushID()
	{
		// Only null means no push id; an empty string counts as one.
		boolean ret = (pushId != null);
		return ret;
	}
	
	/**
	 * Returns the stored registration id, which is empty when none exists yet; in that case
	 * registration runs asynchronously and the id arrives later through the service's registered
	 * callback.
	 */
	public String Initialize(String unityObjectName) {

		instance = this;
		// The field is static, so the intent service reads this same name.
		this.unityObjectName = unityObjectName;
		Activity activity = UnityPlayer.currentActivity;
		
		try
		{
			GCMRegistrar.checkDevice(activity);
		    GCMRegistrar.checkManifest(activity);
		
		    registrationId = GCMRegistrar.getRegistrationId(activity);
		    if (registrationId.equals(""))
		    {
		        GCMRegistrar.register(activity, TestGCMUtility.SENDER_ID);
		    }
		}
		catch (Exception e)
		{
			
		}
		
		// 起動時Intentにプッシュから起動したことを意味するキーが含まれていたら
		// カスタムなPushIDを取得する
		// 通知経由で起動しなかった場合はGetStringExtra()でNullが返る
		Intent intent = activity.getIntent();
		pushId = intent.getStringExtra(TestGCMUtility.KEY_PUSH_ID);
		return registrationId;
	}


}
