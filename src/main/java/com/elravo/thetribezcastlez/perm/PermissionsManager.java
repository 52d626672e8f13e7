/*
 * Requests Android runtime permissions through the resumed activity and reports changes in which
 * tracked permissions are granted. Requests made while no activity is resumed are merged into a
 * set and sent together on the next resume. Each resume re-checks every permission ever requested,
 * compares the result with the previous snapshot, and on a difference notifies listeners through
 * the tracker. currentActivity is non-null only between the listener's onResume and onPause.
 */
package com.elravo.thetribezcastlez.perm;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.elravo.thetribezcastlez.TheTribezActivity;
import com.elravo.thetribezcastlez.util.ActivityListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PermissionsManager {
    private TheTribezActivity currentActivity = null;
    private Set<String> pendingRequests = new HashSet<String>();
    private Set<String> prevGrantedPermissions = new HashSet<String>();
    private final PermissionsTracker permissionsTracker = new PermissionsTracker();

    public PermissionsManager() {
        // Hooks into the activity lifecycle so that the current activity, the permission check and
        // queued requests all follow resume and pause.
        TheTribezActivity.addListener(new TheTribezActivity.ListenerRef(activityListener));
    }

    public void requestPermissions(String[] permissions, PermissionsListener listener) {
        // The listener is tracked before the request is sent or queued, so its permissions are
        // part of the next resume's check either way.
        permissionsTracker.addListener(listener, permissions);
        if (currentActivity != null) {
            currentActivity.requestPermissions(permissions);
        } else {
            addPendingRequest(permissions);
        }
    }

    private void updatePermissionsState(Context context) {
        Set<String> grantedPermissions = getGrantedPermissions(context, permissionsTracker.getTrackedPermissions());
        // The sets differ if their sizes differ or the old set lacks a new member. For example,
        // old {A,B} and new {A,C} have equal sizes but C is missing, so listeners are notified. A
        // request that leaves the granted set unchanged notifies no one.
        boolean isUpdateRequired = grantedPermissions.size() != prevGrantedPermissions.size() || !prevGrantedPermissions.containsAll(grantedPermissions);
        if (isUpdateRequired) {
            prevGrantedPermissions = grantedPermissions;
            permissionsTracker.onPermissionsChanged(grantedPermissions);
        }
    }

    private void addPendingRequest(String[] permissions) {
        Collections.addAll(pendingRequests, permissions);
    }

    private Set<String> getPendingRequests() {
        return pendingRequests;
    }

    private void runPendingPermissionsRequests() {
        if (!pendingRequests.isEmpty()) {
            String[] requests = new String[pendingRequests.size()];
            requests = pendingRequests.toArray(requests);
            // Only reached from onResume after currentActivity is set, so it is non-null here;
            // duplicate permissions were already merged by the set.
            currentActivity.requestPermissions(requests);
            pendingRequests.clear();
        }
    }

    private Set<String> getGrantedPermissions(Context context, Set<String> permissions) {
        Set<String> grantedPermissions = new HashSet<String>();
        for (String permission : permissions) {
            int result = ContextCompat.checkSelfPermission(context, permission);
            if (result == PackageManager.PERMISSION_GRANTED) {
                grantedPermissions.add(permission);
            }
        }
        return grantedPermissions;
    }

    final ActivityListener<TheTribezActivity> activityListener = new ActivityListener<TheTribezActivity>() {
        @Override
        public void onResume(TheTribezActivity activity) {
            currentActivity = activity;
            updatePermissionsState(activity);
            // currentActivity must be assigned first because the queued requests are sent through
            // it.
            runPendingPermissionsRequests();
        }

        @Override
        public void onPause(TheTribezActivity activity) {
            currentActivity = null;
        }
    };
}
