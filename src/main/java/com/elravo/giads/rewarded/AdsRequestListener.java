package com.elravo.giads.rewarded;

/** Told the result of GIAds.PrepareVideo: a displayer ready to show, or why there is none. */
public interface AdsRequestListener
{
    void OnRequestCompleted(AdsDisplayer displayer);

    void OnRequestFailed(String reason);
}
