package com.elravo.giads.mediators.admob;

import com.elravo.giads.rewarded.RewardedBidder;
import com.elravo.giads.rewarded.auctions.RewardedAuctionResult;

/** The AdMob rewarded bidder (GIAds.SetWinner("ADMOB") forces it); its displayer shows the mediator's rewarded ad. */
public class AdmobRewardedBidder extends RewardedBidder
{
    private final String slotId;

    public AdmobRewardedBidder(String slotId)
    {
        this.slotId = slotId;
    }

    @Override
    public String getNetwork()
    {
        return "ADMOB";
    }

    @Override
    public String getPlacementId()
    {
        return slotId;
    }

    @Override
    public com.elravo.giads.rewarded.AdsDisplayer createDisplayer(RewardedAuctionResult result)
    {
        return AdsDisplayer.mediatorOf(result.ads) == null ? null : new AdsDisplayer(result);
    }
}
