package com.elravo.giads.rewarded.auctions;

import com.elravo.giads.GIAds;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giads.rewarded.RewardedBidder;
import com.elravo.giservices.User;
import com.elravo.giservices.stats.Stats;
import com.elravo.giservices.utils.GILogger;

import java.util.UUID;

/**
 * Picks the winner among a rewarded slot's bidders. The bidders carry no prices, so the first one (the integrations in
 * the order they were activated) wins, unless GIAds.SetWinner forced a bidder class that is among them. The auction has
 * its own impression id, which the server callback of the shown video carries.
 */
public class RewardedAuction
{
    private final GIAds ads;
    private final AdsSlot slot;
    private final RewardedAuctionListener listener;
    private final int videoStreak;
    private final String impressionId = UUID.randomUUID().toString();

    public RewardedAuction(GIAds ads, Stats stats, User user, AdsSlot slot, RewardedAuctionListener listener, int videoStreak)
    {
        this.ads = ads;
        this.slot = slot;
        this.listener = listener;
        this.videoStreak = videoStreak;
    }

    public String getImpressionId()
    {
        return impressionId;
    }

    public void start()
    {
        RewardedBidder winner = null;
        for (RewardedBidder bidder : slot.GetBidders())
        {
            if (winner == null || (ads.GetWinnerForTest() != null && ads.GetWinnerForTest().isInstance(bidder)
                    && !ads.GetWinnerForTest().isInstance(winner)))
            {
                winner = bidder;
            }
        }

        String message = "Rewarded " + slot.GetID() + " (streak " + videoStreak + "): " + (winner == null ? "no winner" : winner.getNetwork());
        GILogger.d("RewardedAuction: " + message);
        ads.ShowDebugPopup(message);
        listener.onAuctionFinished(this, winner == null ? null : new RewardedAuctionResult(ads, slot, winner, impressionId));
    }
}
