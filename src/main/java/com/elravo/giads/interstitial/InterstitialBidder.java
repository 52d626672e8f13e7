package com.elravo.giads.interstitial;

import com.elravo.giads.interstitial.auctions.InterstitialAuctionResult;

/** A network's offer for an interstitial slot; when it wins the auction it makes the displayer that shows its ad. */
public abstract class InterstitialBidder
{
    public abstract String getNetwork();

    public abstract AdsDisplayerInterstitial createDisplayer(InterstitialAuctionResult result);
}
