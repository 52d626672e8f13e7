package com.elravo.giads.mediators.vungle;

import android.app.Activity;

import com.elravo.giads.GIAds;
import com.elravo.giads.mediators.AbsentNetworkIntegration;

/** The VUNGLE ad network as the settings activate it. This program has no code of the network. */
public class VungleIntegration extends AbsentNetworkIntegration
{
    public VungleIntegration(GIAds ads, Activity activity, String app, String key)
    {
        super(app, "VUNGLE");
    }
}
