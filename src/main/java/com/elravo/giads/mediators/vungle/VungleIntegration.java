package com.elravo.giads.mediators.vungle;

import android.app.Activity;

import com.elravo.giads.GIAds;
import com.elravo.giads.Integration;
import com.elravo.giservices.utils.GILogger;

/** The VUNGLE ad network as the settings activate it. This program has no code of the network: it offers no bidders. */
public class VungleIntegration implements Integration
{
    private final String app;

    public VungleIntegration(GIAds ads, Activity activity, String app, String key)
    {
        this.app = app;
        GILogger.w("VungleIntegration: the VUNGLE network is not available in this build, it offers no ads");
    }

    @Override
    public String getPlacement()
    {
        return app;
    }

    @Override
    public String getKey()
    {
        return "VUNGLE";
    }
}
