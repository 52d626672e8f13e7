package com.elravo.giads.rewarded.auctions;

/** Told the auction's result: the winner, or null when there is none. */
public interface RewardedAuctionListener
{
    void onAuctionFinished(RewardedAuction auction, RewardedAuctionResult result);
}
