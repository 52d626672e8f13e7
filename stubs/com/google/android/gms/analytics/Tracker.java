// Stand-in for Google Analytics (play-services-analytics-impl, not served by the registry): a tracker of one
// tracking id. No hit is sent: there is no analytics server here.
package com.google.android.gms.analytics;

public class Tracker {
    private final String trackingId;
    private boolean advertisingIdCollection;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }
}
