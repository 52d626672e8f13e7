package com.elravo.giads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.giads.GIAds;
import com.elravo.giads.RequestCompletionListener;
import com.elravo.giads.interstitial.auctions.InterstitialAuctionResult;

import java.util.List;

/**
 * Shows the interstitial of an auction's winner: RequestInterstitial gets it ready, then a full-screen one is shown with
 * ShowInterstitial and a native one (IsNative) with ShowNative.
 */
public abstract class AdsDisplayerInterstitial
{
    private final AdsSlotInterstitial slot;
    private final InterstitialBidder bidder;
    private final String adId;

    protected AdsDisplayerInterstitial(InterstitialAuctionResult result)
    {
        this.slot = result.slot;
        this.bidder = result.bidder;
        this.adId = result.impressionId;
    }

    public AdsSlotInterstitial GetSlot()
    {
        return slot;
    }

    public InterstitialBidder GetBidder()
    {
        return bidder;
    }

    public String GetAdID()
    {
        return adId;
    }

    public String GetPlacement()
    {
        return "";
    }

    public boolean IsNative()
    {
        return false;
    }

    public abstract void RequestInterstitial(Context context, RequestCompletionListener listener);

    public abstract void ShowInterstitial(GIAds ads, Activity activity, AdsDisplayInterstitialListener listener);

    public void ShowNative(GIAds ads, Activity activity, AdsDisplayInterstitialListener listener, ViewGroup mainView, ViewGroup fallbackView, ViewGroup scrollView, List<View> clickables)
    {
        listener.OnInterstitialFailed("Not a native ad");
    }
}
