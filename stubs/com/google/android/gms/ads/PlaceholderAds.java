// Stand-in for Google Mobile Ads (play-services-ads, not served by the registries): only the members this app calls.
// This helper is the stand-in's own (the SDK has no such class). There is no ad network here: every load of a valid ad
// unit answers with a plain placeholder ad, and showing a full-screen one plays, on the main thread, the callbacks an ad
// that was watched to the end posts (a rewarded one earns its reward; a placeholder earns no revenue). No network, no UI.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public final class PlaceholderAds {
    private PlaceholderAds() {
    }

    /** Runs the work on the main thread later, as the SDK delivers its callbacks. */
    public static void post(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }

    /** Loads a placeholder for the ad unit: the callback hears the ad, or the error of an invalid unit id. */
    public static <T> void load(String adUnitId, final AdLoadCallback<T> callback, final Supplier<T> ad) {
        final LoadAdError error = AdRequest.check(adUnitId);
        post(() -> {
            if (error != null) {
                callback.onAdFailedToLoad(error);
            } else {
                callback.onAdLoaded(ad.get());
            }
        });
    }

    /**
     * Shows a full-screen placeholder: shown, its (zero) paid value, the reward when there is one, then dismissed. An ad
     * is shown once; showing it again fails, as in the SDK.
     */
    public static void show(boolean alreadyShown, final FullScreenContentCallback callback, final OnPaidEventListener paid,
                            final Runnable reward) {
        if (alreadyShown) {
            post(() -> {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "The ad has already been shown."));
                }
            });
            return;
        }
        post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
            }
        });
        post(() -> {
            if (paid != null) {
                paid.onPaidEvent(new AdValue(0, "USD", AdValue.PRECISION_TYPE_UNKNOWN));
            }
        });
        if (reward != null) {
            post(reward);
        }
        post(() -> {
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
