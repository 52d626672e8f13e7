// Stand-in for Google Mobile Ads (play-services-ads, not served by the registries): only the members this app calls.
// Loads one native placeholder ad (NativeAd) for the unit, or fails for an invalid unit id.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        nativeListener = builder.nativeListener;
        adListener = builder.adListener != null ? builder.adListener : new AdListener() { };
    }

    public void loadAd(AdRequest request) {
        final LoadAdError error = AdRequest.check(adUnitId);
        PlaceholderAds.post(() -> {
            if (error != null) {
                adListener.onAdFailedToLoad(error);
                return;
            }
            if (nativeListener != null) {
                nativeListener.onNativeAdLoaded(new NativeAd(adListener));
            }
            adListener.onAdLoaded();
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
