package com.elravo.giads.mediators.admob.banners;

import android.app.Activity;
import android.view.ViewGroup;

import com.elravo.giads.banners.AdsBannerDisplayListener;
import com.elravo.giads.banners.AdsBannerDisplayer;
import com.elravo.giads.banners.AdsBannerRequestListener;
import com.elravo.giads.banners.BannerManager;
import com.elravo.giads.mediators.admob.AdmobMediator2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/** The AdMob banner provider of BannerManager: its displayers load and show AdMob banners of the unit. */
public class AdmobBannerBidder
{
    private final String unitId;

    public AdmobBannerBidder(BannerManager manager, AdmobMediator2 mediator, String unitId)
    {
        this.unitId = unitId;
    }

    public String getNetwork()
    {
        return "ADMOB";
    }

    public AdsBannerDisplayer createDisplayer(Activity activity)
    {
        return new Displayer(activity);
    }

    private class Displayer implements AdsBannerDisplayer
    {
        private final AdView view;
        private boolean loaded;

        Displayer(Activity activity)
        {
            view = new AdView(activity);
            view.setAdUnitId(unitId);
            view.setAdSize(AdSize.BANNER);
        }

        @Override
        public void LoadBanner(String slotId, final AdsBannerRequestListener listener)
        {
            view.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    loaded = true;
                    listener.OnRequestCompleted(Displayer.this);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error)
                {
                    listener.OnRequestFailed(error.getMessage());
                }
            });
            view.loadAd(new AdRequest.Builder().build());
        }

        @Override
        public void ShowBanner(ViewGroup group, AdsBannerDisplayListener listener)
        {
            if (!loaded)
            {
                if (listener != null)
                {
                    listener.OnBannerFailed("Banner is not loaded");
                }
                return;
            }
            HideBanner();
            group.addView(view);
        }

        @Override
        public void HideBanner()
        {
            if (view.getParent() instanceof ViewGroup)
            {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }

        @Override
        public void SetBannerVisibility(int visibility)
        {
            view.setVisibility(visibility);
        }

        @Override
        public int GetVisibility()
        {
            return view.getVisibility();
        }
    }
}
