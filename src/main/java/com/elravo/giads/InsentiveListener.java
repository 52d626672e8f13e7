package com.elravo.giads;

import com.elravo.giservices.stats.AdsEvent;

import org.json.JSONObject;

/** Hears the incentive settings from the server and the events that may earn an incentive. */
public interface InsentiveListener
{
    void OnInsentiveSettings(JSONObject settings);

    void OnInsentiveEvent(AdsEvent event);
}
