package com.elravo.giads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elravo.giads.GIAds;
import com.elravo.giads.RequestCompletionListener;
import com.elravo.giads.rewarded.auctions.RewardedAuctionResult;
import com.elravo.giservices.settings.AdsSettings;

/**
 * Shows the rewarded video of an auction's winner: RequestVideo gets it ready, ShowVideo shows it. A displayer older
 * than AdsSettings.MAX_CACHE_TIME is out of time and is not shown.
 */
public abstract class AdsDisplayer
{
    private final AdsSlot slot;
    private final RewardedBidder bidder;
    private final String adId;
    private final long created = System.currentTimeMillis();

    protected AdsDisplayer(RewardedAuctionResult result)
    {
        this.slot = result.slot;
        this.bidder = result.bidder;
        this.adId = result.impressionId;
    }

    public AdsSlot GetSlot()
    {
        return slot;
    }

    public RewardedBidder GetBidder()
    {
        return bidder;
    }

    public String GetAdID()
    {
        return adId;
    }

    /** The network's fill id; networks here have none. */
    public String GetFID()
    {
        return "";
    }

    public String GetPlacement()
    {
        return bidder.getPlacementId();
    }

    public boolean IsOutofTime()
    {
        return System.currentTimeMillis() - created > AdsSettings.MAX_CACHE_TIME;
    }

    public void OnActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    public abstract void RequestVideo(Context context, RequestCompletionListener listener);

    public abstract void ShowVideo(GIAds ads, Activity activity, AdsDisplayListener listener);
}
