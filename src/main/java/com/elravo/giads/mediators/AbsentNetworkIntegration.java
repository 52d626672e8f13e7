package com.elravo.giads.mediators;

import com.elravo.giads.Integration;
import com.elravo.giservices.utils.GILogger;

/** An ad network as the settings activate it, of which this program has no code: it offers no bidders. */
public abstract class AbsentNetworkIntegration implements Integration
{
    private final String app;
    private final String key;

    protected AbsentNetworkIntegration(String app, String key)
    {
        this.app = app;
        this.key = key;
        GILogger.w(getClass().getSimpleName() + ": the " + key + " network is not available in this build, it offers no ads");
    }

    @Override
    public String getPlacement()
    {
        return app;
    }

    @Override
    public String getKey()
    {
        return key;
    }
}
