package com.elravo.gitraf;

import com.elravo.gitraf.facebook.FacebookSender;
import com.elravo.giservices.GIService;
import com.elravo.giservices.GIServices;

/**
 * The FB analytics the settings activate (GIServices.OnAnalyticsActive "FB"): its sender (FacebookSender) gets the
 * statistics events from then on.
 */
public class GITraf implements GIService
{
    private final GIServices services;

    public GITraf(GIServices services)
    {
        this.services = services;
        services.GetStats().WithEarlySender(new FacebookSender(this));
    }

    public GIServices GetServices()
    {
        return services;
    }
}
