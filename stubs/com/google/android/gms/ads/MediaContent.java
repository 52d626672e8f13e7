// Stand-in for Google Mobile Ads (play-services-ads, not served by the registries): only the members this app calls.
package com.google.android.gms.ads;

public final class MediaContent {
    /** The placeholder ads are still images. */
    public boolean hasVideoContent() {
        return false;
    }
}
