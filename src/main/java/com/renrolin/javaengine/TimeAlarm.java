/*
 * Schedules delayed local notifications with AlarmManager and shows each one when its alarm
 * broadcast arrives. addNotify packs a NotificationData into bytes and records its id in both the
 * static mIds list and the "TimeAlarmIds" preferences. It then sets a one-shot alarm whose
 * PendingIntent targets this receiver. onReceive rebuilds the data and posts the notification; for
 * repeated entries it calls addNotify again so the chain continues. clearAllNotifications cancels
 * every alarm recorded in either place and then empties both records.
 */
package com.renrolin.javaengine;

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
import android.os.Parcel;
import androidx.core.app.NotificationCompat;

import com.renrolin.javaengine.util.ParcelableUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TimeAlarm extends BroadcastReceiver {
    /**
     * Static, so it lasts only as long as the process; the copy in preferences keeps ids from
     * before a restart.
     */
    private static List<Integer> mIds = new ArrayList<Integer>();
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        try {
          // The key must match the one addNotify writes; if the bytes are absent or unreadable,
          // notify stays null and nothing is shown.
          byte[] bytes = intent.getByteArrayExtra("paramNotificationData");
          NotificationData notify = null;
          if (bytes != null) {
            try {
              Parcel parcel = ParcelableUtil.unmarshall(bytes);
              notify = new NotificationData(parcel);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          if (notify != null) {
            Class<?> app_class = null;
            try {
              // If the class is not found, app_class stays null and showNotify falls back to an
              // empty Intent.
              app_class = Class.forName(notify.app);
            }
            catch (ClassNotFoundException e) {
              e.printStackTrace();
            }

            showNotify(context, notify.badgeNumber, notify.delay, notify.message, notify.caption, notify.iconId, app_class, notify.id, notify.smallIconId);
            // Rescheduling with the same caption and message gives the same id, so the new alarm
            // replaces the PendingIntent that just fired and keeps firing every delay seconds.
            if(notify.isRepeated == 1) {
              addNotify(context, notify.delay, notify.message, notify.badgeNumber, notify.caption, notify.iconId, app_class, true, notify.smallIconId);
            }
          }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showNotify(Context context, int badgeNumber, long delayMilliSeconds, String message, String caption, int iconId, Class<?> app, int id, int smallIconId) {
        try {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            long when = System.currentTimeMillis();

            Notification notification;
            Intent notificationIntent;
            if (app != null) {
                notificationIntent = new Intent(context, app);
            } else {
                notificationIntent = new Intent();
            }

            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Using the notification id as the request code gives each id its own PendingIntent.
            PendingIntent contentIntent = PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // decodeResource returns null when iconId cannot be decoded to a bitmap, and in that
            // case the else branch builds the notification without a large icon.
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), iconId);
            if (largeIcon != null) {
                notification = new NotificationCompat.Builder(context).setContentTitle(caption).setContentText(message).setTicker(message).setAutoCancel(true)
                        .setContentIntent(contentIntent).setSmallIcon(smallIconId).setLargeIcon(largeIcon).setWhen(when).build();
            } else {
                notification = new NotificationCompat.Builder(context).setContentTitle(caption).setContentText(message).setTicker(message).setAutoCancel(true)
                        .setContentIntent(contentIntent).setSmallIcon(smallIconId).setWhen(when).build();
            }
            
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // Posting with the same id replaces any notification already shown under that id.
            mNotificationManager.notify(id, notification);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addNotify(Context context, int delay, String message, int badgeNumber, String caption, int icon, Class<?> app_class, boolean isRepeated, int smallIconId) {
        try {
          long currentTime = System.currentTimeMillis();
          AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

          // The id comes only from caption plus message, so the same text scheduled twice reuses
          // one id and the second alarm replaces the first; for example, caption "A" and message
          // "B" hash "AB" to 2081.
          int id_AN = (caption + message).hashCode();
          mIds.add(id_AN);
          SharedPreferences prefs = context.getSharedPreferences("TimeAlarmIds", Context.MODE_PRIVATE);
          // Copied into a new set so the set returned by preferences is not changed in place
          // before it is written back.
          Set<String> storedIds = new HashSet<String>(prefs.getStringSet("ids", new HashSet<String>()));
          storedIds.add(String.valueOf(id_AN));
          prefs.edit().putStringSet("ids", storedIds).apply();
          NotificationData notify = new NotificationData(badgeNumber, delay, message, caption, icon, app_class, isRepeated, id_AN, smallIconId);

          Intent intent = new Intent(context, TimeAlarm.class);
          intent.putExtra("paramNotificationData", ParcelableUtil.marshall(notify));

          PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(context, id_AN, intent, PendingIntent.FLAG_UPDATE_CURRENT);
          // The trigger time is in wall-clock milliseconds; a delay of 60 gives now plus 60000 ms,
          // and the long cast keeps large delays from overflowing int multiplication.
          alarmManager.set(0, currentTime + ((long) delay) * 1000, pendingAlarmIntent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearAllNotifications(Context context) {
        try {
          AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
          if (alarmManager != null) {
            Intent intent = new Intent(context, TimeAlarm.class);
            // Combining in-memory and persisted ids also covers alarms set before the process
            // restarted.
            Set<Integer> allIds = new HashSet<Integer>(mIds);
            SharedPreferences prefs = context.getSharedPreferences("TimeAlarmIds", Context.MODE_PRIVATE);
            for (String stored : prefs.getStringSet("ids", new HashSet<String>())) {
              allIds.add(Integer.valueOf(stored));
            }
            for (Integer id: allIds) {
              // PendingIntents match on request code and on an Intent that is equal apart from
              // extras, so this intent without extras still finds each scheduled alarm to cancel.
              PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
              alarmManager.cancel(pendingAlarmIntent);
            }
            // Both records are emptied only after all cancels have run, so a later call starts
            // with no ids.
            mIds.clear();
            prefs.edit().remove("ids").apply();
          }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
