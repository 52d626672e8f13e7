package com.elravo.giads.mediators.unity;

import android.app.Activity;

import com.elravo.giads.GIAds;
import com.elravo.giads.mediators.AbsentNetworkIntegration;

/** The UNITY ad network as the settings activate it. This program has no code of the network. */
public class UnityIntegration extends AbsentNetworkIntegration
{
    public UnityIntegration(GIAds ads, Activity activity, String app, String key)
    {
        super(app, "UNITY");
    }
}
