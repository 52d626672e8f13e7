package com.elravo.giads.mediators.admob;

import android.app.Activity;

import com.elravo.giads.interstitial.AdsDisplayInterstitialListener;
import com.elravo.giservices.utils.GILogger;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Takes the result of a pool's interstitial load: the loaded ad goes into the pool, and how its showing ends goes to the
 * pool's listener and to GIAds; then the pool loads its next one.
 */
public class InterstitialLoadCallback extends InterstitialAdLoadCallback
{
    private final AdmobInterstitialPool pool;
    private final Activity activity;

    public InterstitialLoadCallback(AdmobInterstitialPool pool, Activity activity)
    {
        this.pool = pool;
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(InterstitialAd ad)
    {
        GILogger.d("Admob interstitial loaded for pool " + pool.getPool());
        pool.interstitial = ad;
        pool.loading = false;
        ad.setFullScreenContentCallback(new FullScreenContentCallback()
        {
            @Override
            public void onAdShowedFullScreenContent()
            {
                if (pool.listener != null)
                {
                    pool.listener.OnInterstitialStarted();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent()
            {
                finish(true, null);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error)
            {
                finish(false, error.getMessage());
            }
        });
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error)
    {
        GILogger.d("Admob interstitial failed to load for pool " + pool.getPool() + ": " + error.getMessage());
        pool.loading = false;
    }

    private void finish(boolean shown, String error)
    {
        AdsDisplayInterstitialListener listener = pool.listener;
        InterstitialOptions displayer = pool.displayer;
        pool.listener = null;
        pool.displayer = null;
        pool.interstitial = null;
        if (listener != null)
        {
            if (shown)
            {
                listener.OnInterstitialFinished();
            }
            else
            {
                listener.OnInterstitialFailed(error);
            }
        }
        pool.ads.DisplayerInterstitialFinished(displayer, shown, false);
        pool.load(activity);
    }
}
