// Stand-in for the ElteNix push SDK's manager (not served by any registry): shows a push message of the SDK (its
// data has the push key "_k") as a notification of the app. The text comes from the data keys "title" and
// "text" (the app's label when there is no title); a tap opens the app's launcher activity.
package com.eltenix.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public final class ElteNixPushManager {
    public static final String CHANNEL_ID = "eltenix_push";

    private ElteNixPushManager() {
    }

    public static void displayPushNotification(Context context, RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String pushKey = data.get("_k");
        if (pushKey == null) {
            return;
        }
        String title = data.get("title");
        if (title == null) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        builder.setContentTitle(title)
                .setContentText(data.get("text"))
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, pushKey.hashCode(), launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(pushKey.hashCode(), builder.build());
    }
}
