package com.elravo.fzmobile.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elravo.fzmobile.gcm.PushConfirm;

/**
 * Started by a tapped push notification (PushMessager): confirms the tap to the push server and opens the push's
 * target.
 */
public class FzService extends Service {
    public static final String ACTION_LAUNCH = "com.elravo.fzmobile.c2dm.intent.LAUNCH";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_LAUNCH.equals(intent.getAction())) {
            startActivity(PushConfirm.confirm(this, intent));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
