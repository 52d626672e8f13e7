// Stand-in for Google Mobile Ads (play-services-ads, not served by the registries): only the members this app calls.
// A native placeholder ad: a grey icon and one grey image, no video. Its impression is recorded when it is bound to a
// NativeAdView (NativeAdView.setNativeAd), and the loader's AdListener hears it.
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.PlaceholderAds;

import java.util.Collections;
import java.util.List;

public class NativeAd {
    private final AdListener adListener;
    private boolean impressionRecorded;

    public NativeAd(AdListener adListener) {
        this.adListener = adListener;
    }

    public MediaContent getMediaContent() {
        return new MediaContent();
    }

    public Image getIcon() {
        return new Image();
    }

    public List<Image> getImages() {
        return Collections.singletonList(new Image());
    }

    void recordImpression() {
        if (!impressionRecorded) {
            impressionRecorded = true;
            PlaceholderAds.post(adListener::onAdImpression);
        }
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public static class Image {
        public Drawable getDrawable() {
            return new ColorDrawable(Color.GRAY);
        }
    }
}
