package com.elravo.fzmobile.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Registers the application with the device's push service (GCM) and keeps the registration id it answers with
 * (through GCMReceiver and GCMBaseIntentService) and whether the id has reached the portal's server.
 */
public final class GCMRegistrar {
    static final String PUSH_SERVICE_PACKAGE = "com.google.android.gms";
    static final String SEND_PERMISSION = "com.google.android.c2dm.permission.SEND";
    private static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
    private static final String ACTION_UNREGISTER = "com.google.android.c2dm.intent.UNREGISTER";
    private static final String PREFERENCES_NAME = "gcm";
    private static final String REGISTRATION_ID = "registrationId";
    private static final String ON_SERVER = "onServer";
    private static final String BACKOFF_MS = "backoffMs";
    private static final long DEFAULT_BACKOFF_MS = 3000;
    private static final Logger LOG = Logger.getLogger("GCMRegistrar");

    /**
     * @throws UnsupportedOperationException when the device has no push service
     */
    public static void checkDevice(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PUSH_SERVICE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnsupportedOperationException("Device does not have package " + PUSH_SERVICE_PACKAGE);
        }
    }

    /**
     * @throws IllegalStateException unless the application has receivers for the push service's registration
     *                               answers and messages, each guarded by the push service's send permission
     */
    public static void checkManifest(Context context) {
        for (String action : new String[]{GCMBaseIntentService.ACTION_REGISTRATION, GCMBaseIntentService.ACTION_RECEIVE}) {
            List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(
                    new Intent(action).setPackage(context.getPackageName()), 0);
            if (receivers.isEmpty()) {
                throw new IllegalStateException("No receiver for action " + action);
            }
            for (ResolveInfo receiver : receivers) {
                if (!SEND_PERMISSION.equals(receiver.activityInfo.permission)) {
                    throw new IllegalStateException("Receiver " + receiver.activityInfo.name + " is not set with permission " + SEND_PERMISSION);
                }
            }
        }
    }

    public static boolean isRegistered(Context context) {
        return !TextUtils.isEmpty(getRegistrationId(context));
    }

    public static String getRegistrationId(Context context) {
        return preferences(context).getString(REGISTRATION_ID, "");
    }

    static void setRegistrationId(Context context, String registrationId) {
        preferences(context).edit().putString(REGISTRATION_ID, registrationId).remove(BACKOFF_MS).apply();
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        preferences(context).edit().putBoolean(ON_SERVER, flag).apply();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return preferences(context).getBoolean(ON_SERVER, false);
    }

    /**
     * Asks the push service for a registration id for the senders; it answers with a REGISTRATION broadcast.
     */
    public static void register(Context context, String... senderIds) {
        Intent intent = request(context, ACTION_REGISTER);
        intent.putExtra("sender", TextUtils.join(",", senderIds));
        send(context, intent);
    }

    /**
     * Asks again after a wait that doubles with each retry in a row, until an answer sets the registration id.
     */
    static void registerLater(Context context, String... senderIds) {
        long backoff = preferences(context).getLong(BACKOFF_MS, DEFAULT_BACKOFF_MS);
        preferences(context).edit().putLong(BACKOFF_MS, backoff * 2).apply();
        Intent intent = request(context, ACTION_REGISTER);
        intent.putExtra("sender", TextUtils.join(",", senderIds));
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + backoff, PendingIntent.getService(context, 0, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static void unregister(Context context) {
        send(context, request(context, ACTION_UNREGISTER));
    }

    /**
     * The request names this application to the push service by a pending intent of its own.
     */
    private static Intent request(Context context, String action) {
        Intent intent = new Intent(action).setPackage(PUSH_SERVICE_PACKAGE);
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        return intent;
    }

    private static void send(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            LOG.log(Level.WARNING, "Push service refused " + intent.getAction(), e);
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private GCMRegistrar() {
    }
}
