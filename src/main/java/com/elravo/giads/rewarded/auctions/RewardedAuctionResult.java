package com.elravo.giads.rewarded.auctions;

import com.elravo.giads.GIAds;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giads.rewarded.RewardedBidder;

/** The winner of a rewarded auction, with the slot and the impression it won. */
public class RewardedAuctionResult
{
    public final GIAds ads;
    public final AdsSlot slot;
    public final RewardedBidder bidder;
    public final String impressionId;

    public RewardedAuctionResult(GIAds ads, AdsSlot slot, RewardedBidder bidder, String impressionId)
    {
        this.ads = ads;
        this.slot = slot;
        this.bidder = bidder;
        this.impressionId = impressionId;
    }
}
