package com.elravo.giads.interstitial.auctions;

import com.elravo.giads.GIAds;
import com.elravo.giads.interstitial.AdsSlotInterstitial;
import com.elravo.giads.interstitial.InterstitialBidder;

/** The winner of an interstitial auction, with the slot and the impression it won. */
public class InterstitialAuctionResult
{
    public final GIAds ads;
    public final AdsSlotInterstitial slot;
    public final InterstitialBidder bidder;
    public final String impressionId;

    public InterstitialAuctionResult(GIAds ads, AdsSlotInterstitial slot, InterstitialBidder bidder, String impressionId)
    {
        this.ads = ads;
        this.slot = slot;
        this.bidder = bidder;
        this.impressionId = impressionId;
    }
}
