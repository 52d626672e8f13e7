package com.elravo.giads;

/** Told when the preroll video shown by GIAds.ShowPreroll has ended. */
public interface PrerollListener
{
    void OnPrerollEnded();
}
