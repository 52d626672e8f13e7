// Stand-in for Google Mobile Ads (play-services-ads, not served by the registries): only the members this app calls.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View iconView;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public View getIconView() {
        return iconView;
    }

    public void setMediaView(MediaView view) {
    }

    public void setImageView(View view) {
    }

    public void setAdChoicesView(AdChoicesView view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setNativeAd(NativeAd ad) {
        ad.recordImpression();
    }
}
