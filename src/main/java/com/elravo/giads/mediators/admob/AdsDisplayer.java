package com.elravo.giads.mediators.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.elravo.giads.GIAds;
import com.elravo.giads.Integration;
import com.elravo.giads.RequestCompletionListener;
import com.elravo.giads.rewarded.AdsDisplayListener;
import com.elravo.giads.rewarded.auctions.RewardedAuctionResult;
import com.elravo.giads.state.LoadState;
import com.elravo.giservices.settings.AdsSettings;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** The AdMob rewarded displayer: its video is the rewarded ad AdmobMediator2 loads, shown through the mediator. */
public class AdsDisplayer extends com.elravo.giads.rewarded.AdsDisplayer
{
    private static final int POLL_MILLIS = 100;

    private final AdmobMediator2 mediator;

    public AdsDisplayer(RewardedAuctionResult result)
    {
        super(result);
        mediator = mediatorOf(result.ads);
    }

    /** The active AdMob integration of the ads, or null. */
    static AdmobMediator2 mediatorOf(GIAds ads)
    {
        for (Integration integration : ads.GetIntegrations())
        {
            if (integration instanceof AdmobMediator2)
            {
                return (AdmobMediator2) integration;
            }
        }
        return null;
    }

    /**
     * Checks on the main thread, until AdsSettings.PREPARE_MAX_WAIT ms have passed, whether the ad is ready (the listener
     * hears it completed) or its load failed (failure gives the reason).
     */
    static void await(final BooleanSupplier ready, final Supplier<String> failure, final RequestCompletionListener listener)
    {
        final long end = SystemClock.uptimeMillis() + AdsSettings.PREPARE_MAX_WAIT;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String reason = failure.get();
                if (ready.getAsBoolean())
                {
                    listener.OnRequestCompleted();
                }
                else if (reason != null)
                {
                    listener.OnRequestFailed(reason);
                }
                else if (SystemClock.uptimeMillis() >= end)
                {
                    listener.OnRequestFailed("Timed out waiting for the ad");
                }
                else
                {
                    handler.postDelayed(this, POLL_MILLIS);
                }
            }
        });
    }

    @Override
    public void RequestVideo(Context context, RequestCompletionListener listener)
    {
        await(mediator::isRewardedReady, () -> mediator.getState() == LoadState.NO_FILL ? "No fill"
                : mediator.getState() == LoadState.ERROR_LOAD ? "Failed to load" : null, listener);
    }

    @Override
    public void ShowVideo(GIAds ads, Activity activity, AdsDisplayListener listener)
    {
        mediator.showVideo(activity, listener, this);
    }
}
