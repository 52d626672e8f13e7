/*
 * Wraps the Facebook LoginManager singleton for three login flows that differ only in the
 * permissions they request. Each flow first configures the manager and registers a result handler
 * on the shared CallbackManager, then starts the login. That handler turns SDK results into calls
 * on the given Callback. Results reach the handler only through the CallbackManager passed to the
 * constructor.
 */
package com.elravo.thetribezcastlez.fb;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

class FbLoginHelper {

	private static final String TAG = "FbLoginHelper";

	public static final String PERMISSION_PUBLISH_ACTION = "publish_actions";
	public static final String PERMISSION_USER_FRIENDS = "user_friends";
	public static final String PERMISSION_PUBLIC_PROFILE = "public_profile";

	/**
	 * The methods are no-ops, so a subclass overrides only the outcomes it needs.
	 */
	public abstract static class Callback {
		public void onSuccess() {
		}

		public void onError(FacebookException error) {
		}

		public void onCancel() {
		}
	}

	private CallbackManager callbackManager;

	public FbLoginHelper(CallbackManager callbackManager) {
		this.callbackManager = callbackManager;
	}

	public void login(Activity activity, Callback callback) {
		Log.i(TAG, "login started");
		LoginManager lm = LoginManager.getInstance();
		setupForLogin(lm, callback);
		// Requests read permissions for the public profile and the friends list together.
		lm.logInWithReadPermissions(activity, Arrays.asList(PERMISSION_PUBLIC_PROFILE,
				PERMISSION_USER_FRIENDS));
	}

	public void loginForFriends(Activity activity, Callback callback) {
		Log.i(TAG, "login started");
		LoginManager lm = LoginManager.getInstance();
		setupForLogin(lm, callback);
		lm.logInWithReadPermissions(activity, Arrays.asList(PERMISSION_USER_FRIENDS));
	}

	public void loginForPublish(Activity activity, Callback callback) {
		Log.i(TAG, "login started");
		LoginManager lm = LoginManager.getInstance();
		setupForLogin(lm, callback);
		// Publish permissions need the publish variant of the call, so this flow is separate from
		// the read logins.
		lm.logInWithPublishPermissions(activity, Arrays.asList(PERMISSION_PUBLISH_ACTION));
	}

	public void logout() {
		LoginManager.getInstance().logOut();
	}

	public boolean isLoggedIn() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken == null) {
			return false;
		} else {
			final String accessTokenString = accessToken.getToken();
			// Counts as logged in only when a current token exists and its token string is
			// non-null and non-empty.
			return !(accessTokenString == null || accessTokenString.isEmpty());
		}
	}

	/**
	 * Runs before every login call, so the callback of the latest call is the one registered on
	 * the shared CallbackManager.
	 */
	private void setupForLogin(LoginManager lm, final Callback callback) {
		lm.setDefaultAudience(DefaultAudience.EVERYONE);
		// Uses the native Facebook app when it is available and falls back to web login otherwise.
		lm.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);

		lm.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

			@Override
			public void onSuccess(LoginResult loginResult) {
				if (loginResult == null) {
					Log.i(TAG, "login result is null, reporting failure");
					// A null result is reported as an error with a null exception, so onError
					// implementations must handle null.
					callback.onError(null);
					return;
				}
				// The token is stored and a profile fetch is started before onSuccess, so later
				// code can read the current token and profile.
				AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
				Profile.fetchProfileForCurrentAccessToken();
				Log.i(TAG, "login successful");
				callback.onSuccess();
			}

			@Override
			public void onCancel() {
				Log.i(TAG, "login cancelled");
				callback.onCancel();
			}

			@Override
			public void onError(FacebookException exception) {
				Log.i(TAG, "login failed");
				callback.onError(exception);
			}
		});
	}
}
