package com.elravo.giads.mediators.admob;

import android.app.Activity;
import android.content.Context;

import com.elravo.giads.GIAds;
import com.elravo.giads.RequestCompletionListener;
import com.elravo.giads.interstitial.AdsDisplayInterstitialListener;
import com.elravo.giads.interstitial.AdsDisplayerInterstitial;
import com.elravo.giads.interstitial.auctions.InterstitialAuctionResult;

/** The AdMob interstitial displayer: it is ready once its pool holds a loaded interstitial, and shows it. */
public class InterstitialOptions extends AdsDisplayerInterstitial
{
    private final AdmobInterstitialPool pool;

    public InterstitialOptions(InterstitialAuctionResult result, AdmobInterstitialPool pool)
    {
        super(result);
        this.pool = pool;
    }

    @Override
    public String GetPlacement()
    {
        return pool.getPlacement();
    }

    @Override
    public void RequestInterstitial(Context context, RequestCompletionListener listener)
    {
        AdsDisplayer.await(() -> pool.interstitial != null && !pool.isLoading(),
                () -> pool.interstitial == null && !pool.isLoading() ? "No interstitial loaded in pool " + pool.getPool() : null, listener);
    }

    @Override
    public void ShowInterstitial(GIAds ads, Activity activity, AdsDisplayInterstitialListener listener)
    {
        AdmobMediator2 mediator = AdsDisplayer.mediatorOf(ads);
        if (mediator == null || pool.interstitial == null)
        {
            listener.OnInterstitialFailed("Interstitial is not loaded");
            ads.DisplayerInterstitialFinished(this, false, false);
            return;
        }
        mediator.showInterstitial(ads, activity, listener, this, pool);
    }
}
