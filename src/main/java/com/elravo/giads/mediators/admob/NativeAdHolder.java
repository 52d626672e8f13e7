package com.elravo.giads.mediators.admob;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.giads.GIAds;
import com.elravo.giads.RequestCompletionListener;
import com.elravo.giads.interstitial.AdsDisplayInterstitialListener;
import com.elravo.giads.interstitial.AdsDisplayerInterstitial;
import com.elravo.giads.interstitial.auctions.InterstitialAuctionResult;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.LinkedList;
import java.util.List;

/**
 * The AdMob native displayer: ready once the mediator holds a native ad, which it renders into the game's views (the
 * icon into the fallback view, the ad choices into the scroll view, the image and the ad view into the main view).
 */
public class NativeAdHolder extends AdsDisplayerInterstitial
{
    public NativeAd nativeAd;
    public List<View> views = new LinkedList<>();

    private final AdmobMediator2 mediator;

    public NativeAdHolder(InterstitialAuctionResult result, AdmobMediator2 mediator)
    {
        super(result);
        this.mediator = mediator;
    }

    @Override
    public boolean IsNative()
    {
        return true;
    }

    @Override
    public void RequestInterstitial(Context context, RequestCompletionListener listener)
    {
        AdsDisplayer.await(mediator::isNativeReady, () -> null, listener);
    }

    @Override
    public void ShowInterstitial(GIAds ads, Activity activity, AdsDisplayInterstitialListener listener)
    {
        listener.OnInterstitialFailed("Native ads are shown with ShowNative");
    }

    @Override
    public void ShowNative(GIAds ads, Activity activity, AdsDisplayInterstitialListener listener, ViewGroup mainView, ViewGroup fallbackView, ViewGroup scrollView, List<View> clickables)
    {
        nativeAd = mediator.getNativeAd();
        mediator.showNative(activity, listener, this, fallbackView, scrollView, mainView, clickables);
    }
}
