// Stand-in for Google Mobile Ads (play-services-ads, not served by the registries): only the members this app calls.
package com.google.android.gms.ads;

public final class ResponseInfo {
    /** The stand-in mediates nothing: its own placeholder ads answer every request. */
    public String getMediationAdapterClassName() {
        return PlaceholderAds.class.getName();
    }
}
