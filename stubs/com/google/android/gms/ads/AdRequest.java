// Stand-in for Google Mobile Ads (play-services-ads, not served by the registries): only the members this app calls.
// A request of the stand-in; an ad unit id of the form ca-app-pub-<digits>/<digits> is valid, any other is refused.
package com.google.android.gms.ads;

import android.content.Context;
import android.provider.Settings;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /** True when the request configuration lists this device's id (its ANDROID_ID) as a test device. */
    public boolean isTestDevice(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return MobileAds.getRequestConfiguration().getTestDeviceIds().contains(id);
    }

    /** The error a load of this unit ends with, or null when the unit id is valid. */
    static LoadAdError check(String adUnitId) {
        if (adUnitId == null || !adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
            return new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid ad unit ID: " + adUnitId);
        }
        return null;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
