/*
 * Routes GCM broadcasts to AuGCMIntentService, named here by its full class name.
 */
package jp.co.bririnix.ea001.au.pass;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class AuGCMReceiver extends GCMBroadcastReceiver {
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return "jp.co.bririnix.ea001.au.pass.AuGCMIntentService";
    }
}
