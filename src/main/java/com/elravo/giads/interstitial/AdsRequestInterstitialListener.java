package com.elravo.giads.interstitial;

/** Told the result of GIAds.PrepareInterstitial. */
public interface AdsRequestInterstitialListener
{
    void OnRequestCompleted(AdsDisplayerInterstitial displayer);

    void OnRequestFailed(String reason);
}
