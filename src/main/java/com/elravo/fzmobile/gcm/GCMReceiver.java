package com.elravo.fzmobile.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the push service's broadcasts (registration answers and messages) and hands them to GCMIntentService.
 * Declared in the manifest, guarded by the push service's send permission.
 */
public class GCMReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClass(context, GCMIntentService.class));
    }
}
