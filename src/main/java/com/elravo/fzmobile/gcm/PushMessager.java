/*
 * Turns a push intent into a system notification when its sender extra equals funzay and it
 * carries fzmessage or alert text. Text, title, large image, sound, small icon and notification id
 * each come from extras or from app defaults. Tapping the notification starts FzService with the
 * com.elravo.fzmobile.c2dm.intent.LAUNCH action, carrying the remaining extras plus _PK, url and
 * package_name. checkForSmallImage and handleSoundUri resolve the assets and res URIs that img_uri
 * and sound_uri may hold. Both return null on any failure, so the defaults apply.
 */
package com.elravo.fzmobile.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.elravo.fzmobile.service.FzService;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PushMessager {
    private static final Logger logger = Logger.getLogger(GCMIntentService.class.getSimpleName());

    public static void onMessageHandler(Context context, Intent intent) {
        if(intent.hasExtra("fzmessage")) {
            System.out.println(intent.getStringExtra("fzmessage"));
        }

        if((intent.hasExtra("fzmessage") || intent.hasExtra("alert")) && intent.hasExtra("sender") && "funzay".equals(intent.getStringExtra("sender"))) {
            // The app label is the default title; a title extra replaces it further down.
            String title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            String message = "";
            // When both extras are present, fzmessage wins over alert.
            if(intent.hasExtra("fzmessage")) {
                message = intent.getStringExtra("fzmessage");
            }else if(intent.hasExtra("alert")) {
                message = intent.getStringExtra("alert");
            }
            logger.log(Level.INFO, "Got GCM message "+message);
            Intent notificationIntent = new Intent("com.elravo.fzmobile.c2dm.intent.LAUNCH");
            notificationIntent.setClass(context.getApplicationContext(), FzService.class);
            // These keys only shape the notification itself, so they are stripped before the rest
            // of the payload is copied onto the tap intent.
            List<String> extrasNeedToRomove = Arrays.asList(
                    "fzmessage",
                    "alert",
                    "funzay",
                    "sender",
                    "title",
                    "img_uri",
                    "sound_uri",
                    "com.elravo.fzmobile.NotificationIcon",
                    "silent_mode"
            );
            Bundle oldExtras = intent.getExtras();
            for(String key: extrasNeedToRomove) {
                if(oldExtras.containsKey(key)) {
                    oldExtras.remove(key);
                }
            }
            if(!oldExtras.isEmpty()) {
                notificationIntent.putExtras(oldExtras);
            }
            if(intent.hasExtra("_PK")) {
                notificationIntent.putExtra("_PK", intent.getStringExtra("_PK"));
            }
            if(intent.hasExtra("url")) {
                notificationIntent.putExtra("url", intent.getStringExtra("url"));
            }
            if(intent.hasExtra("package_name")) {
                notificationIntent.putExtra("package_name", intent.getStringExtra("package_name"));
            }
            if(intent.hasExtra("title")) {
                title = intent.getStringExtra("title");
            }
            // A fresh request code per notification stops Android from reusing an earlier
            // PendingIntent for the same service; with flags 0, a reused one would keep its old
            // extras. The modulo keeps the millisecond count within int range.
            int requestID = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
            PendingIntent pendingIntent = PendingIntent.getService(context, requestID,
                    notificationIntent, 0);
            NotificationManager revengerManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            Bitmap bmImg = null;
            if(intent.hasExtra("img_uri")) {
                bmImg = checkForSmallImage(context, intent.getStringExtra("img_uri"));
            }
            if(bmImg == null) {
                // If img_uri is missing or fails to load, the app icon is decoded as the large
                // image.
                bmImg = BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
            }
            Uri soundUri = null;
            if(intent.hasExtra("sound_uri")) {
                soundUri = handleSoundUri(context, intent.getStringExtra("sound_uri"));
            }
            int ci = 0;
            try{
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if(ai.metaData != null) {
                    // Bundle.getInt returns 0 for a missing key, and any lookup error is
                    // swallowed, so both cases fall through to the app icon.
                    ci = ai.metaData.getInt("com.elravo.fzmobile.NotificationIcon");
                }
            }catch (Exception e){}
            if(ci == 0) {
                ci = context.getApplicationInfo().icon;
            }

            int nid;
            // Notifications posted with the same id replace each other. All pushes sharing a
            // group_by value collapse into one; without group_by, a push with the same message and
            // title replaces the previous one.
            if(intent.hasExtra("group_by")) {
                nid = intent.getStringExtra("group_by").hashCode();
            }else {
                nid = (new StringBuffer().append(message).append(title).toString()).hashCode();
            }
            Notification.Builder revengerNotification =
                    new Notification.Builder(context)
                            .setSmallIcon(ci)
                            .setContentText(message);
            if(bmImg != null){
                revengerNotification.setLargeIcon(bmImg);
            }
            revengerNotification.setContentTitle(title);
            // Messages longer than 12 characters get the big-text style, so the full text can be
            // expanded.
            if(message.length()>12 ) {
                revengerNotification.setStyle(new Notification.BigTextStyle().bigText(message));
            }
            // A silent_mode of "true", in any case, leaves out vibration, lights and sound.
            if(intent.hasExtra("silent_mode") && Boolean.parseBoolean(intent.getStringExtra("silent_mode"))) {

            }else {
                // Zero is PackageManager.PERMISSION_GRANTED, so vibration is requested only when
                // the app holds the VIBRATE permission.
                if (context.getPackageManager().checkPermission("android.permission.VIBRATE", context.getPackageName()) == 0) {
                    revengerNotification.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                } else{
                    revengerNotification.setDefaults(Notification.DEFAULT_LIGHTS);
                }
                revengerNotification.setSound(soundUri != null ? soundUri : Settings.System.DEFAULT_NOTIFICATION_URI);
            }
            revengerNotification.setContentIntent(pendingIntent);
            revengerNotification.setAutoCancel(true);
            revengerManager.notify(nid, revengerNotification.build());
        }
    }
    /**
     * Returns a bitmap for an assets or res URI, or null for any other scheme or any failure.
     */
    private static Bitmap checkForSmallImage(Context context, String uri) {
        // Getting uri protocol
        Uri uriObject = Uri.parse(uri);
        // Finally go to code by protocol
        if("assets".equalsIgnoreCase(uriObject.getScheme())) {
            // Getting bitmap from assets
            AssetManager assetMgr = context.getAssets();
            InputStream is = null;
            try {
                is = assetMgr.open(uriObject.getPath().replaceFirst("^/", ""));
                return BitmapFactory.decodeStream(is);
            }catch (Exception e) {
                logger.log(Level.WARNING, "Can't load image from assets for push", e);
            }finally {
                if(is != null) {
                    try {
                        is.close();
                    }catch (Exception e) {}
                }
            }
        }else if("res".equalsIgnoreCase(uriObject.getScheme())) {
            // Getting bitmap from resources
            try{
                // A URI such as res:/drawable/banner yields the segments drawable and banner, read
                // as resource type and then name in this app's package.
                List<String> segments = uriObject.getPathSegments();
                String resName = segments.get(1);
                String resType = segments.get(0);
                int resId = context.getResources().getIdentifier(resName, resType, context.getApplicationContext().getPackageName());
                return BitmapFactory.decodeResource(context.getResources(), resId);
            }catch (Exception e) {
                logger.log(Level.WARNING, "Can't load image from resources for push", e);
            }
        }
        return null;
    }

    /**
     * Only res URIs are handled; anything else returns null, and the default notification sound is
     * used.
     */
    private static Uri handleSoundUri(Context context, String uri) {
        // Getting uri protocol
        Uri uriObject = Uri.parse(uri);
        // Finally go to code by protocol
        if("res".equalsIgnoreCase(uriObject.getScheme())) {
            // Getting sound from resources
            try{
                List<String> segments = uriObject.getPathSegments();
                String resName = segments.get(1);
                String resType = segments.get(0);
                int resId = context.getResources().getIdentifier(resName, resType, context.getApplicationContext().getPackageName());
                // Throws if the resource does not exist
                context.getResources().getResourceName(resId);
                return Uri.parse("android.resource://" + context.getApplicationContext().getPackageName() + "/" + resType + "/" + resName);
            }catch (Exception e) {
                logger.log(Level.WARNING, "Can't load sound from resources for push", e);
            }
        }
        return null;
    }

    /**
     * Only static methods are used, and the throwing constructor also blocks instantiation through
     * reflection.
     */
    private PushMessager() {
        throw new UnsupportedOperationException();
    }
}
