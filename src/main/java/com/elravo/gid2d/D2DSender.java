package com.elravo.gid2d;

import com.elravo.giservices.stats.AdsEvent;
import com.elravo.giservices.stats.StatsSender;
import com.eltenix.core.ElteNix;
import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;

/**
 * The D2D statistics sender (GID2DService): each event goes to the D2D analytics (ElteNix) as a custom event with its
 * attributes and metrics, the app, the session and the user's id; updateUserId() rereads it after a change.
 */
public class D2DSender extends StatsSender
{
    private final GID2DService service;
    private final String appId;
    private final String sessionId;
    private String userId;

    public D2DSender(GID2DService service, String appId, String sessionId)
    {
        super("d2d");
        this.service = service;
        this.appId = appId;
        this.sessionId = sessionId;
        updateUserId();
    }

    public void updateUserId()
    {
        userId = service.GetServices().GetUser().GetUserID();
    }

    @Override
    public void SendEvent(String name, AdsEvent event)
    {
        CustomEventParams params = new CustomEventParams();
        params.putString("app", appId);
        params.putString("session", sessionId);
        params.putString("user", userId);
        for (AdsEvent.Attribute attribute : event.mAttributes)
        {
            params.putString(attribute.mName, attribute.mValue);
        }
        for (AdsEvent.Metric metric : event.mMetrics)
        {
            params.putFloat(metric.mName, (float) metric.mValue);
        }
        ElteNix.customEvent(name, params);
    }
}
