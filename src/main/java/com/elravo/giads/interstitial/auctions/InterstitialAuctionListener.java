package com.elravo.giads.interstitial.auctions;

/** Told the auction's result: the winner, or null when there is none. */
public interface InterstitialAuctionListener
{
    void onAuctionFinished(InterstitialAuction auction, InterstitialAuctionResult result);
}
