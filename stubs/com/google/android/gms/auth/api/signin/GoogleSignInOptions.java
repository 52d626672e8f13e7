// Stand-in for Google Play services auth (com.google.android.gms:play-services-auth, not served by the registry):
// the sign-in options, with only the constant the project uses.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions("games");

    private final String scope;

    private GoogleSignInOptions(String scope) {
        this.scope = scope;
    }

    @Override
    public String toString() {
        return "GoogleSignInOptions(" + scope + ")";
    }
}
