// Stand-in for Google Play Games services (play-services-games, not served by the registry): the current player is
// the one of the signed-in account; without an account it fails as "sign in required".
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        final String id = account.getId();
        final String name = account.getDisplayName();
        return Tasks.<Player>forResult(new Player() {
            @Override
            public String getPlayerId() {
                return id;
            }

            @Override
            public String getDisplayName() {
                return name;
            }
        });
    }
}
