package com.elravo.giads.banners;

/** Told when a banner could not be shown. */
public interface AdsBannerDisplayListener
{
    void OnBannerFailed(String reason);
}
