package com.elravo.fzmobile.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.exceptions.FzException;
import com.elravo.fzmobile.fzudid.FzUDIDManager;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the page is told about the device, its connection, language and screen orientation, and the device's fzUDID.
 */
public final class ConnectionUtils {
    private static final Logger LOG = Logger.getLogger("ConnectionUtils");

    /**
     * {manufacturer, model, os, osVersion, apiLevel, arch, width, height, density} of the device.
     */
    public static JSONObject getDeviceData(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        JSONObject data = new JSONObject();
        try {
            data.put("manufacturer", Build.MANUFACTURER)
                    .put("model", Build.MODEL)
                    .put("os", "android")
                    .put("osVersion", Build.VERSION.RELEASE)
                    .put("apiLevel", Build.VERSION.SDK_INT)
                    .put("arch", Build.SUPPORTED_64_BIT_ABIS.length > 0 ? Constants.ARCH_64_BIT : Constants.ARCH_32_BIT)
                    .put("width", metrics.widthPixels)
                    .put("height", metrics.heightPixels)
                    .put("density", metrics.density);
        } catch (JSONException e) {
            LOG.log(Level.SEVERE, "Can't serialize device data", e);
        }
        return data;
    }

    /**
     * True while the device has a connected network.
     */
    public static Object getConnectionState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static boolean isLandscape(int orientation) {
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
    }

    public static boolean isPortrait(int orientation) {
        return orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
    }

    /**
     * Waits until the fzUDID lookup has finished and returns what it found, null when none was found.
     */
    public static String getUdidOnReady() {
        FzUDIDManager.waitForInit();
        try {
            return FzUDIDManager.getUDID();
        } catch (FzException e) {
            return null;
        }
    }

    private ConnectionUtils() {
    }
}
