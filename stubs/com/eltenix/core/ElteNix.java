// Stand-in for the ElteNix analytics SDK core (not served by any registry). There is no analytics server here:
// each event is written to the log (tag "ElteNix") with its parameters.
package com.eltenix.core;

import android.util.Log;

import com.eltenix.core.data.consts.SocialNetwork;
import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;

public final class ElteNix {
    public static final String TAG = "ElteNix";

    private ElteNix() {
    }

    public static void tutorialCompleted(int step) {
        Log.i(TAG, "tutorialCompleted " + step);
    }

    public static void levelUp(int level) {
        Log.i(TAG, "levelUp " + level);
    }

    public static void customEvent(String eventName) {
        Log.i(TAG, "customEvent " + eventName);
    }

    public static void customEvent(String eventName, CustomEventParams params) {
        Log.i(TAG, "customEvent " + eventName + " " + params);
    }

    public static void socialNetworkConnect(SocialNetwork network) {
        Log.i(TAG, "socialNetworkConnect " + network);
    }
}
