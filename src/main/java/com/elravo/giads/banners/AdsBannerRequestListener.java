package com.elravo.giads.banners;

/** Told the result of GIAds.PrepareBanner: a loaded banner, or why there is none. */
public interface AdsBannerRequestListener
{
    void OnRequestCompleted(AdsBannerDisplayer displayer);

    void OnRequestFailed(String reason);
}
