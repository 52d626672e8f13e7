/*
 * Keeps, per listener, the permissions it asked about, plus the union of all permissions ever
 * requested, which the manager checks on each resume. On a change, each listener whose own set
 * holds at least one granted permission is called once with the whole granted set. Listeners with
 * none granted are skipped, so if every permission is revoked, no listener is called. Removing a
 * listener leaves its permissions in the tracked union.
 */
package com.elravo.thetribezcastlez.perm;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PermissionsTracker {
    Map<PermissionsListener, Set<String>> listeners = new HashMap<PermissionsListener, Set<String>>();
    Set<String> pendingRequests = new HashSet<String>();
    Set<String> trackedPermissions = new HashSet<String>();

    public void addListener(PermissionsListener listener, String[] permissions) {
        Set<String> listenerPermissions = listeners.get(listener);
        if (listenerPermissions == null) {
            listenerPermissions = new HashSet<String>();
            listeners.put(listener, listenerPermissions);
        }
        // Repeated calls for the same listener add to its permissions rather than replacing them.
        Collections.addAll(listenerPermissions, permissions);
        Collections.addAll(trackedPermissions, permissions);
    }

    public void removeListener(PermissionsListener listener) {
        listeners.remove(listener);
    }

    public Set<String> getTrackedPermissions() {
        return trackedPermissions;
    }

    public void onPermissionsChanged(Set<String> grantedPermissions) {
        for (Map.Entry<PermissionsListener, Set<String>> pair : listeners.entrySet()) {
            // check if listener needs to be notified
            for (String granted : grantedPermissions) {
                if (pair.getValue().contains(granted)) {
                    // notify
                    pair.getKey().onPermissionsChanged(grantedPermissions);
                    break;
                }
            }
        }
    }
}
