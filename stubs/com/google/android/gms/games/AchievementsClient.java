// Stand-in for Google Play Games services (play-services-games, not served by the registry). There is no games
// server here: each achievement call is written to the log (tag "PlayGames") instead of being sent.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    private final GoogleSignInAccount account;

    AchievementsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }

    public void increment(String id, int numSteps) {
        Log.i("PlayGames", "increment " + id + " by " + numSteps + " for " + account.getId());
    }

    public void unlock(String id) {
        Log.i("PlayGames", "unlock " + id + " for " + account.getId());
    }
}
