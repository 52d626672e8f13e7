// Stand-in for io.fabric.sdk.android.Fabric (not served by any registry): keeps the kits the program sets up, so that
// isInitialized() tells whether Fabric.with has run and each kit can find its configuration.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Fabric {
    private static volatile Fabric singleton;
    private final List<Kit> kits = new ArrayList<Kit>();

    private Fabric(Kit[] kits) {
        for (Kit kit : kits) {
            this.kits.add(kit);
        }
    }

    /** Sets Fabric up once; later calls keep the first set of kits. */
    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            synchronized (Fabric.class) {
                if (singleton == null) {
                    singleton = new Fabric(kits);
                }
            }
        }
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }

    public static <T extends Kit> T getKit(Class<T> type) {
        if (singleton == null) {
            throw new IllegalStateException("Must Initialize Fabric before using singleton()");
        }
        for (Kit kit : singleton.kits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }
}
