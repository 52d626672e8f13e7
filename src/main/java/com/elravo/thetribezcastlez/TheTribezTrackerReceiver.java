/*
 * Hands every received broadcast, with the same context and intent, to three third-party receivers
 * in a fixed order.
 */
package com.elravo.thetribezcastlez;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.ads.conversiontracking.InstallReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.garsanex.offerwall.ReferralTracker;

public class TheTribezTrackerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent data) {
        // Each receiver is called inside its own try block, so an exception in one is printed and
        // the remaining receivers still get the broadcast.
        try {
            new ReferralTracker().onReceive(context, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new CampaignTrackingReceiver().onReceive(context, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new InstallReceiver().onReceive(context, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
