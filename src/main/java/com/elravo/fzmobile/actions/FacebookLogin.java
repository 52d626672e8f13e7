/*
 * Runs a Facebook login for the permissions in argument 1 and the app id in argument 2, answering
 * at callback index 0 with the access token or null. An empty app id, or the literal
 * "YOUR_FACEBOOK_APP_ID", goes straight to the view's own authorize flow. Any other id first asks
 * the view's observable for a token, and falls back to authorize when no token comes back.
 */
package com.elravo.fzmobile.actions;

import android.app.Activity;
import android.text.TextUtils;

import com.elravo.fzmobile.facebook.FacebookCallback;
import com.elravo.fzmobile.facebook.FacebookConnector;
import com.elravo.fzmobile.fzview.JsCommand;

import java.util.ArrayList;
import java.util.logging.Level;

import org.json.JSONArray;

/**
 * Logins to facebook.
 * Parameters: permissions list, facebook app id
 * Callback idx 0: access token, or null on error
 */
public final class FacebookLogin extends JsCommand {

    @Override
    protected boolean isDeferred() {
        return true;
    }

    @Override
    protected void runCommand() {
        final ArrayList<String> permissions = new ArrayList<String>();
        JSONArray array = getArrayArgument(1);
        // A missing or empty array leaves the permission list empty rather than failing.
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                permissions.add(array.optString(i));
            }
        }
        final String appId = getStringArgument(2);

        final FacebookCallback callback = new FacebookCallback() {
            @Override
            public void onError() {
                respondString(null, 0);
            }

            @Override
            public void onSuccess(String accessToken) {
                respondString(accessToken, 0);
            }
        };

        if (TextUtils.isEmpty(appId) || "YOUR_FACEBOOK_APP_ID".equals(appId)) {
            getView().getFacebook().authorize((Activity) getContext(), appId, permissions, callback);
        } else {
            getView().getObservable().notifyFacebookTokenRequested(appId, permissions,
                    new FacebookConnector() {
                        @Override
                        public void connect(String token, Error failedState) {
                            // A user-cancel error ends at once with a null token and does not
                            // retry through authorize.
                            if (failedState instanceof FzUserCanceledError) {
                                log(Level.SEVERE, failedState.getMessage());
                                callback.onError();
                                return;
                            }

                            if (!TextUtils.isEmpty(token)) {
                                callback.onSuccess(token);
                            } else {
                                // An empty token, whether or not another error came with it, falls
                                // back to authorize, posted through the command rather than run
                                // inside connect.
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        getView().getFacebook().authorize((Activity) getContext(), appId, permissions, callback);
                                    }
                                });
                            }
                        }
                    });
        }

    }

    @Override
    protected int getRequiredArgumentCount() {
        return 1;
    }
}
