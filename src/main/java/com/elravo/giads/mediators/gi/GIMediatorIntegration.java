package com.elravo.giads.mediators.gi;

import android.app.Activity;

import com.elravo.giads.GIAds;
import com.elravo.giads.InsentiveListener;
import com.elravo.giads.Integration;
import com.elravo.giservices.stats.AdsEvent;
import com.elravo.giservices.utils.GILogger;

import org.json.JSONObject;

/**
 * The GI ad network as the settings activate it; it also hears the incentives (InsentiveDispatcher). This program has no
 * code of the network: it offers no bidders and grants no incentives.
 */
public class GIMediatorIntegration implements Integration, InsentiveListener
{
    private final String app;

    public GIMediatorIntegration(Activity activity, String app, GIAds ads)
    {
        this.app = app;
        GILogger.w("GIMediatorIntegration: the GI network is not available in this build, it offers no ads");
    }

    @Override
    public String getPlacement()
    {
        return app;
    }

    @Override
    public String getKey()
    {
        return "GI";
    }

    @Override
    public void OnInsentiveSettings(JSONObject settings)
    {
        GILogger.d("GIMediatorIntegration: incentive settings ignored");
    }

    @Override
    public void OnInsentiveEvent(AdsEvent event)
    {
        GILogger.d("GIMediatorIntegration: incentive event ignored: " + event.mEventName);
    }
}
