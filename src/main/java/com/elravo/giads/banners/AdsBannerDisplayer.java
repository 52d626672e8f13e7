package com.elravo.giads.banners;

import android.view.ViewGroup;

/** One banner of a provider: loaded, then shown in a group that GIAds places on screen. */
public interface AdsBannerDisplayer
{
    void LoadBanner(String slotId, AdsBannerRequestListener listener);

    void ShowBanner(ViewGroup group, AdsBannerDisplayListener listener);

    void HideBanner();

    void SetBannerVisibility(int visibility);

    int GetVisibility();
}
