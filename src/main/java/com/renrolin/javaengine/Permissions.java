package com.renrolin.javaengine;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests runtime permissions and routes each result to its callback by request code. The
 * activity must forward onRequestPermissionsResult here.
 */
public class Permissions {
    public interface Callback {
        void onSuccess();
        void onFailure(String[] permissions, int[] grantResults);
    }
    
    static Activity defaultActivity;
    public static void setDefaultActivity(Activity activity) {
        defaultActivity = activity;
    }

    /**
     * setDefaultActivity must have been called first; otherwise this throws IllegalStateException.
     */
    public static void RequestAndCall(final String[] permissions, final Callback callback) {
        if (defaultActivity == null) {
            throw new IllegalStateException("defaultActivity is null: use setDefaultActivity first");
        } else {
            RequestAndCall(defaultActivity, permissions, callback);
        }
    }
    
    /**
     * Only permissions not yet granted are requested. If none are missing, onSuccess runs at once
     * and no request code is used.
     */
    public static void RequestAndCall(final Activity activity, final String[] permissions, final Callback callback) {
        final List<String> permissionsToRequest = new ArrayList<String>();
        for (final String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity,
                    permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }

        if (permissionsToRequest.size() == 0) {
            // Nothing to request, all permissions are already granted
            callback.onSuccess();
            return;
        }

        // Assign id for callbacks
        int id = nextId++;
        // If more than 256 request are sent simultaneously, there may be duplicates
        if (nextId >= 256) {
            nextId = 0;
        }
        // Ids cycle through 0 to 255, so the 257th request reuses id 0. If that id is still
        // pending, the call throws before any request is sent.
        if (pendingCallbacks.containsKey(id)) {
            throw new IllegalStateException("duplicate id: buffer overflow? (256 items max)");
        }
        pendingCallbacks.put(id, callback);

        // All permissions from permissionsToRequest are not granted yet
        ActivityCompat.requestPermissions(activity,
                permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                id);
    }
    
    /**
     * Keyed by request code. An entry is removed once its result arrives.
     */
    public static Map<Integer, Callback> pendingCallbacks = new HashMap<Integer, Callback>();
    static int nextId = 0;
    
    /**
     * Success requires every grant to be PERMISSION_GRANTED, and an empty grantResults counts as
     * failure. An unknown request code throws, so results from requests not made here must not be
     * forwarded.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean result = grantResults.length > 0;
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                result = false;
            }
        }
        if (pendingCallbacks.containsKey(requestCode)) {
            Callback callback = pendingCallbacks.get(requestCode);
            if (result) {
                callback.onSuccess();
            } else {
                callback.onFailure(permissions, grantResults);
            }
            pendingCallbacks.remove(requestCode);
        } else {
            throw new IllegalStateException("unknown requestCode: no pending callbacks found");
        }
    }
}
