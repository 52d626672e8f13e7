/*
 * Abstract callback given the full granted permission set after a change.
 */
package com.elravo.thetribezcastlez.perm;

import java.util.Set;

public abstract class PermissionsListener {
    public abstract void onPermissionsChanged(Set<String> grantedPermissions);
}
