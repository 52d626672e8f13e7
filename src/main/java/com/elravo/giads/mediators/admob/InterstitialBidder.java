package com.elravo.giads.mediators.admob;

import com.elravo.giads.interstitial.AdsDisplayerInterstitial;
import com.elravo.giads.interstitial.auctions.InterstitialAuctionResult;

/** The AdMob interstitial bidder of one pool; its displayer (InterstitialOptions) shows the pool's interstitial. */
public class InterstitialBidder extends com.elravo.giads.interstitial.InterstitialBidder
{
    private final AdmobInterstitialPool pool;

    public InterstitialBidder(AdmobInterstitialPool pool)
    {
        this.pool = pool;
    }

    @Override
    public String getNetwork()
    {
        return "ADMOB";
    }

    @Override
    public AdsDisplayerInterstitial createDisplayer(InterstitialAuctionResult result)
    {
        return new InterstitialOptions(result, pool);
    }
}
