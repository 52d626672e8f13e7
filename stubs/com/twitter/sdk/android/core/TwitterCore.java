// Stand-in for com.twitter.sdk.android.core.TwitterCore of the Twitter Kit (not served by any registry): the kit
// handed to Fabric.with, holding the application's key and secret that sign every API request.
package com.twitter.sdk.android.core;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class TwitterCore extends Kit {
    private final TwitterAuthConfig authConfig;

    public TwitterCore(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    /** Throws IllegalStateException when Fabric has not been set up, as the kit does. */
    public static TwitterCore getInstance() {
        TwitterCore core = Fabric.getKit(TwitterCore.class);
        if (core == null) {
            throw new IllegalStateException("Must start TwitterCore through Fabric.with() first");
        }
        return core;
    }

    public TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }
}
