// Stand-in for com.twitter.sdk.android.core.identity.TwitterAuthClient of the Twitter Kit (not served by any
// registry). Twitter's sign-in is a service that is not rebuilt here: authorize always answers that the user is not
// signed in. Only a test hands the code a session, as the service would on success.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        callback.failure(new TwitterException("Authorization failed: Twitter sign-in is not available"));
    }
}
