/*
 * Serves as the Unity-facing entry point for the TStore build. Initialize stores the Unity object
 * name used by the GCM service, requests a GCM registration if none exists and captures the push
 * id from the launch intent. The push id accessors let Unity check, read and clear it.
 */
package jp.co.bririnix.ea001.tstore;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

public class TStoreGCMNotification {
	private static TStoreGCMNotification instance = null;
	public static String unityObjectName = null;

	private String registrationId = "";
	public String pushId = null;
	
	
	public static TStoreGCMNotification GetInstance()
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
	 * Any exception from the GCM checks or from registration is caught, leaving the id empty at
	 * first; a new id arrives later through the service's registered callback.
	 */
	public String Initialize(String unityObjectName) {

		instance = this;
		this.unityObjectName = unityObjectName;
		Activity activity = UnityPlayer.currentActivity;
		
		try
		{
			GCMRegistrar.checkDevice(activity);
		    GCMRegistrar.checkManifest(activity);
		
		    registrationId = GCMRegistrar.getRegistrationId(activity);
		    if (registrationId.equals(""))
		    {
		        GCMRegistrar.register(activity, TStoreGCMUtility.SENDER_ID);
		    }
		}
		catch (Exception e)
		{
			
		}
		
		// 起動時Intentにプッシュから起動したことを意味するキーが含まれていたら
		// カスタムなPushIDを取得する
		// 通知経由で起動しなかった場合はGetStringExtra()でNullが返る
		Intent intent = activity.getIntent();
		pushId = intent.getStringExtra(TStoreGCMUtility.KEY_PUSH_ID);
		return registrationId;
	}


}
