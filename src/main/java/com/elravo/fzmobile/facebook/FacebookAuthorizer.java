package com.elravo.fzmobile.facebook;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs in to Facebook for the page through the app's Facebook SDK, which is set up with the app's own application
 * id. The login's result reaches the SDK through the callback manager that the app hands its activity results to
 * (set by the app); the login's callback registered on it answers, with the token or, cancelled or failed, an error.
 */
public class FacebookAuthorizer {
    private final Logger logger = Logger.getLogger("FacebookAuthorizer");
    private CallbackManager callbackManager;

    public void setCallbackManager(CallbackManager manager) {
        callbackManager = manager;
    }

    public void authorize(Activity activity, String appId, List<String> permissions, final FacebookCallback callback) {
        try {
            AccessToken current = AccessToken.getCurrentAccessToken();
            if (current != null && !current.isExpired() && current.getPermissions().containsAll(permissions)) {
                callback.onSuccess(current.getToken());
                return;
            }
            LoginManager.getInstance().registerCallback(callbackManager, new com.facebook.FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    callback.onSuccess(result.getAccessToken().getToken());
                }

                @Override
                public void onCancel() {
                    callback.onError();
                }

                @Override
                public void onError(FacebookException error) {
                    logger.log(Level.SEVERE, "Facebook login failed", error);
                    callback.onError();
                }
            });
            LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Facebook login failed to start", e);
            callback.onError();
        }
    }
}
