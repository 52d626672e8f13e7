package com.elravo.giads.mediators.gi;

import android.app.Activity;

import com.elravo.giads.GIAds;
import com.elravo.giads.InsentiveListener;
import com.elravo.giads.mediators.AbsentNetworkIntegration;
import com.elravo.giservices.stats.AdsEvent;
import com.elravo.giservices.utils.GILogger;

import org.json.JSONObject;

/**
 * The GI ad network as the settings activate it; it also hears the incentives (InsentiveDispatcher). This program has no
 * code of the network: it offers no bidders and grants no incentives.
 */
public class GIMediatorIntegration extends AbsentNetworkIntegration implements InsentiveListener
{
    public GIMediatorIntegration(Activity activity, String app, GIAds ads)
    {
        super(app, "GI");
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
