package com.elravo.giads.rewarded;

import com.elravo.giads.rewarded.auctions.RewardedAuctionResult;

/** A network's offer for a rewarded slot; when it wins the auction it makes the displayer that shows its video. */
public abstract class RewardedBidder
{
    public abstract String getNetwork();

    public abstract String getPlacementId();

    public abstract AdsDisplayer createDisplayer(RewardedAuctionResult result);
}
