package com.elravo.giads.interstitial.auctions;

import com.elravo.giads.GIAds;
import com.elravo.giads.interstitial.AdsSlotInterstitial;
import com.elravo.giads.interstitial.InterstitialBidder;
import com.elravo.giservices.User;
import com.elravo.giservices.stats.Stats;
import com.elravo.giservices.utils.GILogger;

import java.util.UUID;

/**
 * Picks the winner among an interstitial slot's bidders, by the rule of the rewarded auction: the first bidder, unless
 * GIAds.SetWinner forced a bidder class that is among them.
 */
public class InterstitialAuction
{
    private final GIAds ads;
    private final AdsSlotInterstitial slot;
    private final InterstitialAuctionListener listener;

    public InterstitialAuction(GIAds ads, Stats stats, User user, AdsSlotInterstitial slot, InterstitialAuctionListener listener)
    {
        this.ads = ads;
        this.slot = slot;
        this.listener = listener;
    }

    public void start()
    {
        InterstitialBidder winner = null;
        for (InterstitialBidder bidder : slot.GetBidders())
        {
            if (winner == null || (ads.GetWinnerForTest() != null && ads.GetWinnerForTest().isInstance(bidder)
                    && !ads.GetWinnerForTest().isInstance(winner)))
            {
                winner = bidder;
            }
        }

        String message = "Interstitial " + slot.GetID() + ": " + (winner == null ? "no winner" : winner.getNetwork());
        GILogger.d("InterstitialAuction: " + message);
        ads.ShowDebugPopup(message);
        listener.onAuctionFinished(this, winner == null ? null : new InterstitialAuctionResult(ads, slot, winner, UUID.randomUUID().toString()));
    }
}
