package com.elravo.thetribezcastlez.helpshift;

import android.app.Application;
import android.util.Log;

import com.helpshift.Core;

/**
 * Sets up the Helpshift support SDK when the application starts. Its pushes and device token are
 * handled by fcm/MessagingService.
 */
public class HelpshiftImpl {

    private static final String TAG = "HelpshiftImpl";

    private static final String API_KEY = "YOUR_HELPSHIFT_API_KEY";
    private static final String DOMAIN  = "YOUR_HELPSHIFT_DOMAIN";
    private static final String APP_ID  = "YOUR_HELPSHIFT_APP_ID";

    public static void onApplicationCreate(Application application) {
        // A failing support SDK must not stop the start of the game.
        try {
            Core.install(application, API_KEY, DOMAIN, APP_ID);
        } catch (Exception e) {
            Log.e(TAG, "Helpshift: install failed", e);
        }
    }
}
