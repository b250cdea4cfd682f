/*
 * Holds the GCM state that Unity reads: a static instance, the Unity object name used by
 * GCMIntentService, the current push id and the registration id. Initialize must run first. It
 * sets the instance and the object name, checks the device and the manifest, registers when no id
 * is stored, and reads the push id from the activity's launch intent.
 */
package jp.co.bririnix.ea001;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

/**
 * インスタンスを保持するクラス
 */
public class GCMNotification {

    //
    // private変数
    //

    // 自身のインスタンス
    private static GCMNotification instance = null;

    // 実行するUnityオブジェクト名
    public static String unityObjectName = null;

    // PushID
    public String pushId = null;

    // GCMから取得したregistrationId
    private String registrationId = "";

    //
    // プロパティ
    //

    /**
     * GCMNotificationインスタンスを返す
     * @return  GCMNotificationインスタンス
     */
    public static GCMNotification GetInstance() {
        // Null until Initialize has run on some instance.
        return instance;
    }

    /**
     * pushIdを初期化
     */
    public void ClearPushID()
    {
    	pushId = null;
    }

    /**
     * pushIdを取得
     */
    public String GetPushID()
    {
    	return pushId;
    }

    /**
     * pushId が設定されているか
     */
    public boolean HasPushID()
    {
    	if ( pushId != null )
    	{
    		return true;
    	}
    	return false;
    }

    /**
     * GCMへの登録を行い、registrationIdを返す
     * @param objectName Unityオブジェクト名
     * @return          registrationId
     */
    public String Initialize(String objectName) {

        // 自身をインスタンスとして登録しておく
        instance = this;

        // Unityオブジェクトを取得
        unityObjectName = objectName;

        // UnityのActivityを取得
        final Activity unityActivity = UnityPlayer.currentActivity;

        // If a check throws, registration is skipped and registrationId keeps its earlier value,
        // which is empty on a fresh instance.
        try {
            // AndroidManisfestの検査
            GCMRegistrar.checkDevice(unityActivity);
            GCMRegistrar.checkManifest(unityActivity);

            // registrationIDを取得
            registrationId = GCMRegistrar.getRegistrationId(unityActivity);
            // An empty id means the device is not yet registered; the new id arrives later through
            // GCMIntentService.onRegistered, so this call still returns empty.
            if (registrationId.equals(""))
            {
                // 未登録の場合は登録
                GCMRegistrar.register(unityActivity, GCMUtility.SENDER_ID);
            }
        } catch (Exception e) {
            // 例外発生時 デバイスがレジストレーションに対応していないか、マニフェストが不正
        }

        // Intentの取得
        Intent nintent = unityActivity.getIntent();
        // Null when the launch intent carries no push_id extra.
        pushId = nintent.getStringExtra(GCMUtility.KEY_PUSH_ID);

        return registrationId;
    }

    public void SetPushID(String ID)
    {
    	pushId = ID;
    }
}
