package com.elravo.giads.mediators.facebook;

import android.app.Activity;

import com.elravo.giads.GIAds;
import com.elravo.giads.mediators.AbsentNetworkIntegration;

/** The FB ad network as the settings activate it. This program has no code of the network. */
public class FacebookIntegration extends AbsentNetworkIntegration
{
    public FacebookIntegration(GIAds ads, Activity activity, String app, String key, String interstitial, String nativeId, String banner)
    {
        super(app, "FB");
    }
}
