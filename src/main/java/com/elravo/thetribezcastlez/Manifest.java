/*
 * Exposes the app's package-scoped C2D_MESSAGE permission name as a string constant.
 */
package com.elravo.thetribezcastlez;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.elravo.thetribezcastlez.permission.C2D_MESSAGE";
    }
}
