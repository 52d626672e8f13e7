package com.elravo.giads.cache;

import com.elravo.giads.GIAds;
import com.elravo.giads.interstitial.AdsDisplayerInterstitial;
import com.elravo.giads.rewarded.AdsDisplayer;
import com.elravo.giads.rewarded.AdsRequestListener;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GILogger;

/**
 * Keeps the last prepared rewarded displayer and interstitial that were not shown yet, for AdsSettings.MAX_CACHE_TIME,
 * and the last failed request for AdsSettings.MAX_FAILED_TIME, while AdsSettings.CACHE_ENABLED is on.
 */
public class DisplayerCache
{
    private final GIAds ads;
    private AdsDisplayer video;
    private long videoFailedAt;
    private AdsDisplayerInterstitial interstitial;
    private long interstitialAt;
    private long interstitialFailedAt;

    public DisplayerCache(GIAds ads)
    {
        this.ads = ads;
    }

    private static boolean failedRecently(long failedAt)
    {
        return AdsSettings.CACHE_ENABLED && failedAt != 0 && System.currentTimeMillis() - failedAt < AdsSettings.MAX_FAILED_TIME;
    }

    public synchronized boolean isVideoFailed()
    {
        return failedRecently(videoFailedAt);
    }

    public synchronized boolean isInterstitialFailed()
    {
        return failedRecently(interstitialFailedAt);
    }

    public synchronized AdsDisplayer getCachedVideo()
    {
        if (video != null && (!AdsSettings.CACHE_ENABLED || video.IsOutofTime()))
        {
            video = null;
        }
        return video;
    }

    public synchronized AdsDisplayerInterstitial getCachedInterstitial()
    {
        if (interstitial != null && (!AdsSettings.CACHE_ENABLED || System.currentTimeMillis() - interstitialAt > AdsSettings.MAX_CACHE_TIME))
        {
            interstitial = null;
        }
        return interstitial;
    }

    public synchronized void update(boolean failed, AdsDisplayer displayer)
    {
        video = failed ? null : displayer;
        videoFailedAt = failed ? System.currentTimeMillis() : 0;
    }

    public synchronized void update(boolean failed, AdsDisplayerInterstitial displayer)
    {
        interstitial = failed ? null : displayer;
        interstitialAt = System.currentTimeMillis();
        interstitialFailedAt = failed ? interstitialAt : 0;
    }

    public synchronized void markVideoShown(AdsDisplayer displayer)
    {
        if (video == displayer)
        {
            video = null;
        }
    }

    public synchronized void releaseInterstitial()
    {
        interstitial = null;
    }

    public synchronized void clear()
    {
        video = null;
        videoFailedAt = 0;
        interstitial = null;
        interstitialFailedAt = 0;
    }

    /** Prepares a rewarded video ahead of the game's request; the result lands in this cache. */
    public void prefetch()
    {
        if (!AdsSettings.CACHE_ENABLED || getCachedVideo() != null)
        {
            return;
        }
        ads.PrepareVideo(new AdsRequestListener()
        {
            @Override
            public void OnRequestCompleted(AdsDisplayer displayer)
            {
                GILogger.d("DisplayerCache: prefetched a video");
            }

            @Override
            public void OnRequestFailed(String reason)
            {
                GILogger.d("DisplayerCache: prefetch failed: " + reason);
            }
        });
    }
}
