// Stand-in for the Helpshift support SDK's Core API (not served by any registry). There is no support server
// here: install, tokens and support pushes are logged (tag "Helpshift").
package com.helpshift;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class Core {
    private Core() {
    }

    public static void install(Application application, String apiKey, String domainName, String appId) {
        Log.i("Helpshift", "installed for app " + appId);
    }

    public static void registerDeviceToken(Context context, String deviceToken) {
        Log.i("Helpshift", "device token " + deviceToken);
    }

    public static void handlePush(Context context, Map data) {
        Log.i("Helpshift", "support push " + data);
    }
}
