package com.elravo.giads.rewarded;

/** Told how showing a rewarded video ends: finished (rewarded), cancelled, or failed. */
public interface AdsDisplayListener
{
    void OnVideoStarted();

    void OnVideoFinished();

    void OnVideoCancelled();

    void OnVideoFailed(String reason);
}
