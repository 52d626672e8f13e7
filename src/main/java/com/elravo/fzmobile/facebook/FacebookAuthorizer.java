package com.elravo.fzmobile.facebook;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.login.LoginManager;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs in to Facebook for the page through the app's Facebook SDK, which is set up with the app's own application
 * id. The login's result reaches the SDK through the activity results the app already hands to it; the token it
 * then sets is the answer.
 */
public class FacebookAuthorizer {
    private final Logger logger = Logger.getLogger("FacebookAuthorizer");

    public void authorize(Activity activity, String appId, List<String> permissions, final FacebookCallback callback) {
        try {
            AccessToken current = AccessToken.getCurrentAccessToken();
            if (current != null && !current.isExpired() && current.getPermissions().containsAll(permissions)) {
                callback.onSuccess(current.getToken());
                return;
            }
            new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken newToken) {
                    stopTracking();
                    if (newToken != null) {
                        callback.onSuccess(newToken.getToken());
                    } else {
                        callback.onError();
                    }
                }
            };
            LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Facebook login failed to start", e);
            callback.onError();
        }
    }
}
