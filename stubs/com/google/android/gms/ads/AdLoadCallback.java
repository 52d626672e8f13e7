// Stand-in for Google Mobile Ads (play-services-ads, not served by the registries): only the members this app calls.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
