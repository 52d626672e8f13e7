/*
 * Wraps one AdMob interstitial ad unit under a pool name and tracks whether a load is in flight or
 * an ad is showing, so overlapping requests are refused. load posts InterstitialAd.load to the UI
 * thread with an InterstitialLoadCallback given this pool and the activity. show stores the
 * listener and options and then displays the interstitial field on the UI thread. Nothing in this
 * class assigns interstitial, so it must be set before show is called.
 */
package com.elravo.giads.mediators.admob;

import android.app.Activity;

import com.elravo.giads.GIAds;
import com.elravo.giads.interstitial.AdsDisplayInterstitialListener;
import com.elravo.giservices.utils.GILogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Fields without private are package-visible, so the load callback created in load can reach them
 * directly.
 */
public class AdmobInterstitialPool {

    private String pool;
    String placement;
    boolean showing;
    boolean loading;
    private String adUnitId;
    AdsDisplayInterstitialListener listener;
    GIAds ads;
    InterstitialAd interstitial;
    InterstitialOptions displayer;

    public AdmobInterstitialPool(String pool, GIAds ads, String unitId){
        this.pool = pool;
        this.ads = ads;
        this.adUnitId = unitId;

        this.showing = false;
        this.loading = false;
    }

    public boolean isShowing(){
        return showing;
    }

    public boolean canLoad(){
        // Both flags must be clear: a pool that is loading or showing rejects a new load, which
        // keeps one request per ad unit at a time.
        return !showing && !loading;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getPool(){
        return pool;
    }

    public boolean isLoading(){
        return loading;
    }

    public String getPlacement(){
        return placement;
    }

    public void load(Activity activity){
        GILogger.d("Admob trying to load interstitial " + getPool());

        // A missing or empty unit id returns before loading is set, so the pool stays loadable and
        // hasAdUnit reports false for the same input.
        if (adUnitId == null || adUnitId.equals("")){
            GILogger.d("Admob interstitial key fail");
            return;
        }

        if (canLoad()){
            // The flag is raised before the UI-thread post, so a second load call arriving before
            // the runnable runs is rejected by canLoad.
            loading = true;

            activity.runOnUiThread(() -> {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(activity, adUnitId, adRequest, new InterstitialLoadCallback(this, activity));
            });
        }
    }

    public void show(Activity activity, AdsDisplayInterstitialListener listener, InterstitialOptions displayer) {
        // Listener and options are stored before the post so they are in place when the ad's
        // callbacks fire.
        this.listener = listener;
        this.displayer = displayer;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dereferences interstitial without a check; calling show before an ad has been
                // stored throws inside the UI runnable.
                interstitial.show(activity);
                showing = false;
                GILogger.d("Shown for placement: " + adUnitId + " / " + interstitial.getAdUnitId());
            }
        });
    }

    public boolean hasAdUnit(){
        // Same emptiness test as the guard in load.
        return (adUnitId != null && !adUnitId.equals(""));
    }
}
