package com.elravo.giads.interstitial.auctions;

/** The kind of interstitial an auction is held for: full screen, native, or either. */
public enum AdsInterstitialType
{
    INTERSTITIAL,
    NATIVE,
    ANY
}
