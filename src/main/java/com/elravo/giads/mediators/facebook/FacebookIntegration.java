package com.elravo.giads.mediators.facebook;

import android.app.Activity;

import com.elravo.giads.GIAds;
import com.elravo.giads.Integration;
import com.elravo.giservices.utils.GILogger;

/** The FB ad network as the settings activate it. This program has no code of the network: it offers no bidders. */
public class FacebookIntegration implements Integration
{
    private final String app;

    public FacebookIntegration(GIAds ads, Activity activity, String app, String key, String interstitial, String nativeId, String banner)
    {
        this.app = app;
        GILogger.w("FacebookIntegration: the FB network is not available in this build, it offers no ads");
    }

    @Override
    public String getPlacement()
    {
        return app;
    }

    @Override
    public String getKey()
    {
        return "FB";
    }
}
