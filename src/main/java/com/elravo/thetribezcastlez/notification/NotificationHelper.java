/*
 * Static entry points for notification setup and scheduling. It keeps a weak reference to the
 * activity, which channel registration and cancelling need, and a cache of the channels it has
 * built. Scheduling goes to TimeAlarm with the application context and works without an activity.
 */
package com.elravo.thetribezcastlez.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.elravo.thetribezcastlez.R;
import com.elravo.thetribezcastlez.TheTribezActivity;
import com.elravo.thetribezcastlez.TheTribezApplication;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class NotificationHelper {

    /**
     * Weak, so the activity can still be collected; get() then returns null and the calls that
     * need it do nothing.
     */
    private static WeakReference<TheTribezActivity> sActivity = new WeakReference<>(null);

    private static Map<String, NotificationChannel> sChannels = new HashMap<>();

    public static void setActivity(TheTribezActivity activity) {
        sActivity = new WeakReference<>(activity);
    }

    public static void prepareChannels() {
        for (String channelName : NotificationConstants.NotificationChannels) {
            addChannel(channelName);
        }
    }

    private static void addChannel(String channelId) {
        // A channel is cached before it is registered and is never rebuilt. setActivity must
        // therefore come before prepareChannels, or the channel is never registered with the
        // system.
        if (!sChannels.containsKey(channelId)) {
            NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
            configChannel(channel);
            sChannels.put(channelId, channel);
            createNotificationChannel(channelId);
        }
    }

    private static void configChannel(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setShowBadge(true);
        channel.setBypassDnd(false);
    }

    private static void createNotificationChannel(String channelId) {
        TheTribezActivity activity = sActivity.get();
        NotificationChannel channel = sChannels.get(channelId);

        if(activity != null && channel != null) {
            // The user-visible name becomes the app name, while the id stays the channel constant.
            channel.setName(activity.getResources().getString(R.string.app_name));
            NotificationManager notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Fires once after the given number of seconds; the message also serves as the notification's
     * id.
     */
    public static void sheduleNotification(int seconds, String message, int iconResource){
        TimeAlarm.addNotification(TheTribezApplication.getInstance().getApplicationContext(), seconds, message, false);
    }

    /**
     * Fires after the given seconds and then again every interval of the same length.
     */
    public static void sheduleNotificationRepeated(int seconds, String message, int iconResource){
        TimeAlarm.addNotification(TheTribezApplication.getInstance().getApplicationContext(), seconds, message, true);
    }

    public static void cancelAllNotifications(){
        TheTribezActivity activity = sActivity.get();
        if (activity != null) {
            TimeAlarm.clearAllNotifications(activity);
            // Cancels pending alarms first, then removes notifications already posted; both steps
            // are skipped when no activity is set.
            TimeAlarm.cancelAllNotifications(activity);
        }
    }
}
