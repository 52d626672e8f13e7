// Stand-in for the Google Ads conversion-tracking SDK's install receiver (not served by any registry): it reads
// the "referrer" extra and logs it; no conversion ping is sent.
package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent == null ? null : intent.getStringExtra("referrer");
        if (referrer != null) {
            Log.i("GoogleConversionReporter", "install referrer: " + referrer);
        }
    }
}
