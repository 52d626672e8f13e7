package com.elravo.fzmobile.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.elravo.fzmobile.Constants;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens other applications and addresses, and tells the page about this application.
 */
public final class IntentLauncher {
    private static final Logger LOG = Logger.getLogger("IntentLauncher");

    /**
     * {packageName, name, versionName, versionCode, sdkVersion} of this application.
     */
    public static JSONObject getAppInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("packageName", context.getPackageName())
                    .put("name", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString())
                    .put("sdkVersion", Constants.VERSION);
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("versionName", packageInfo.versionName).put("versionCode", packageInfo.versionCode);
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            LOG.log(Level.SEVERE, "Can't read application info", e);
        }
        return info;
    }

    /**
     * Starts the launcher activity of the package; false when it has none.
     */
    public static boolean openApplication(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    public static void openUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            LOG.log(Level.SEVERE, "No application opens " + url, e);
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private IntentLauncher() {
    }
}
