package com.elravo.giads.interstitial;

/** Told how showing an interstitial ends. */
public interface AdsDisplayInterstitialListener
{
    void OnInterstitialStarted();

    void OnInterstitialFinished();

    void OnInterstitialFailed(String reason);
}
