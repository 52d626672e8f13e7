// Stand-in for Google Analytics' install-referrer receiver (play-services-analytics-impl, not served by the
// registry): it reads the campaign from the "referrer" extra and logs it; no hit is sent.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent == null ? null : intent.getStringExtra("referrer");
        if (referrer != null) {
            Log.i("GAv4", "campaign referrer: " + referrer);
        }
    }
}
