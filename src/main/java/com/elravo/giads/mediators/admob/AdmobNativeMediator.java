package com.elravo.giads.mediators.admob;

import com.elravo.giads.interstitial.AdsDisplayerInterstitial;
import com.elravo.giads.interstitial.InterstitialBidder;
import com.elravo.giads.interstitial.auctions.InterstitialAuctionResult;

/** The AdMob native interstitial bidder (GIAds.SetWinner("ADMOB-N") forces it); it shows the mediator's native ad. */
public class AdmobNativeMediator extends InterstitialBidder
{
    @Override
    public String getNetwork()
    {
        return "ADMOB";
    }

    @Override
    public AdsDisplayerInterstitial createDisplayer(InterstitialAuctionResult result)
    {
        AdmobMediator2 mediator = AdsDisplayer.mediatorOf(result.ads);
        return mediator == null ? null : new NativeAdHolder(result, mediator);
    }
}
