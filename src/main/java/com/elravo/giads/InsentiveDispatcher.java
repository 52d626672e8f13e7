package com.elravo.giads;

import com.elravo.giservices.stats.AdsEvent;
import com.elravo.giservices.utils.GILogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Hands the incentive settings and incoming events on to the integrations registered for them and to the listener the
 * game sets.
 */
public class InsentiveDispatcher
{
    private final GIAds ads;
    private final List<InsentiveListener> integrations = new CopyOnWriteArrayList<>();
    private InsentiveListener listener;

    public InsentiveDispatcher(GIAds ads)
    {
        this.ads = ads;
    }

    public void register(InsentiveListener integration)
    {
        integrations.add(integration);
    }

    public void setListener(InsentiveListener listener)
    {
        this.listener = listener;
    }

    public void dispatch(JSONObject settings)
    {
        if (settings == null)
        {
            return;
        }
        for (InsentiveListener integration : integrations)
        {
            integration.OnInsentiveSettings(settings);
        }
        if (listener != null)
        {
            listener.OnInsentiveSettings(settings);
        }
    }

    public void dispatchEvent(AdsEvent event)
    {
        GILogger.d("InsentiveDispatcher: event " + event.mEventName + " for project " + ads.GetProjectID());
        for (InsentiveListener integration : integrations)
        {
            integration.OnInsentiveEvent(event);
        }
        if (listener != null)
        {
            listener.OnInsentiveEvent(event);
        }
    }
}
