/*
 * Schedules notifications with AlarmManager and, as the BroadcastReceiver those alarms target,
 * builds and posts them when they fire. Each alarm's request code is the NotificationData hash,
 * kept both in a static list and in SharedPreferences, so clearAllNotifications can cancel alarms
 * set before the process restarted. The same number is the posted notification's id, so a later
 * alarm with the same text replaces the notification already shown.
 */
package com.elravo.thetribezcastlez.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.AlarmManagerCompat;
import androidx.core.app.NotificationCompat;

import com.elravo.thetribezcastlez.R;
import com.elravo.thetribezcastlez.TheTribezActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TimeAlarm extends BroadcastReceiver {
    /**
     * In-memory record of request codes for this process only. It may hold duplicates and is
     * emptied by clearAllNotifications.
     */
    private static List<Integer> mUniqueNotificationsHashes = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null means the intent carried no notification bundle, and nothing is shown.
        NotificationData notificationData = NotificationData.TryGetNotificationDataFromIntent(intent);
        if(notificationData != null && context != null){
            showNotification(context,
                    notificationData.getId(),
                    notificationData.getMessage(),
                    notificationData.getIcon(),
                    notificationData.hashCode(),
                    notificationData.getChannel(),
                    notificationData.getIsRepeated());
        }
    }

    private void showNotification(Context context, final String id, String text, String iconName, int notificationId, String channel, boolean isRepeated) {
        long when = System.currentTimeMillis();
        Intent notificationIntent = new Intent(context, TheTribezActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Using the notification id as the request code keeps each notification's tap intent
        // separate. Tapping brings up the activity without stacking a new copy when it is already
        // on top.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Integer smallIconId = NotificationConstants.DRAWABLE_IDS.get(NotificationConstants.SMALL_ICON);
        Integer resourceId = NotificationConstants.DRAWABLE_IDS.get(iconName);

        // An icon name missing from DRAWABLE_IDS ends here, without posting anything.
        if(resourceId == null) {
            return;
        }

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), resourceId);
        String title = context.getResources().getString(R.string.app_name);
        String play = context.getResources().getString(R.string.play_text);

        NotificationCompat.Builder builder;
        // When the bitmap cannot be decoded, the plainer builder below is used, with no large icon
        // and no expanded text.
        if (largeIcon != null) {
            builder = new NotificationCompat.Builder(context, channel)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setTicker(text)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .setSummaryText(text))
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(smallIconId)
                    .setLargeIcon(largeIcon)
                    .setWhen(when);
        } else {
            builder = new NotificationCompat.Builder(context, channel)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(contentIntent)
                    .setTicker(text)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(smallIconId)
                    .setWhen(when);
        }

        Notification notification = null;
        try {
            notification = builder.build();
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
        // A build that throws leaves notification null, and nothing is posted.
        if (notification == null){return;}

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }

    static void addNotification(Context context, int seconds, String text, boolean repeated) {
        long currentTimeMillis = System.currentTimeMillis();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        NotificationData notificationData = new NotificationData(text, text, NotificationConstants.DEFAULT_ICON, NotificationConstants.NotificationChannels[0], repeated);
        // The text is both id and message, so scheduling the same text again, e.g. "Hi" twice,
        // yields the same code. Its PendingIntent then matches the first one, replacing that alarm
        // and its extras.
        int requestCode = notificationData.hashCode();

        mUniqueNotificationsHashes.add(requestCode);
        SharedPreferences prefs = context.getSharedPreferences("NotificationRequestCodes", Context.MODE_PRIVATE);
        // Copied because the set returned by getStringSet must not be modified.
        Set<String> storedCodes = new HashSet<>(prefs.getStringSet("codes", new HashSet<String>()));
        storedCodes.add(String.valueOf(requestCode));
        prefs.edit().putStringSet("codes", storedCodes).apply();

        Intent timeAlarmIntent = new Intent(context, TimeAlarm.class);
        notificationData.putToIntent(timeAlarmIntent);

        PendingIntent timeAlarmPendingIntent = PendingIntent.getBroadcast(context, requestCode, timeAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The long multiply keeps delays over 2,147,483 seconds from overflowing an int. E.g. 3600
        // seconds gives now plus 3,600,000 ms, and a repeated alarm uses that same 3,600,000 ms as
        // its interval.
        long time = currentTimeMillis + seconds * 1000L;

        try {
            // RTC uses wall-clock time and does not wake the device. A repeated one comes back
            // every interval until cancelled. Failures are logged and no alarm is set.
            if (repeated) {
                am.setRepeating(AlarmManager.RTC, time, seconds * 1000L, timeAlarmPendingIntent);
            } else {
                AlarmManagerCompat.setExact(am, AlarmManager.RTC, time, timeAlarmPendingIntent);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void clearAllNotifications(Context context){
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            if (am == null) {
                return;
            }

            Intent timeAlarmIntent = new Intent(context, TimeAlarm.class);
            // Merges this process's codes with the stored ones, so alarms from earlier runs are
            // found; the set removes duplicates.
            Set<Integer> requestCodes = new HashSet<>(mUniqueNotificationsHashes);
            SharedPreferences prefs = context.getSharedPreferences("NotificationRequestCodes", Context.MODE_PRIVATE);
            for (String stored : prefs.getStringSet("codes", new HashSet<String>())) {
                requestCodes.add(Integer.valueOf(stored));
            }
            for (Integer requestCode: requestCodes) {
                // A PendingIntent matches by component and request code, not by extras, so this
                // bare intent finds each scheduled one. Both the alarm and the PendingIntent are
                // then cancelled.
                PendingIntent timeAlarmPendingIntent = PendingIntent.getBroadcast(context, requestCode, timeAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                am.cancel(timeAlarmPendingIntent);
                timeAlarmPendingIntent.cancel();
            }

            mUniqueNotificationsHashes.clear();
            prefs.edit().remove("codes").apply();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    static void cancelAllNotifications(Context context){
        // Removes notifications already posted; alarms still pending are left to
        // clearAllNotifications.
        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            nMgr.cancelAll();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
