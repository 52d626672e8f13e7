// Stand-in for io.fabric.sdk.android.Kit of Fabric (not served by any registry): the base of the kits handed to
// Fabric.with, nothing more.
package io.fabric.sdk.android;

public abstract class Kit {
}
