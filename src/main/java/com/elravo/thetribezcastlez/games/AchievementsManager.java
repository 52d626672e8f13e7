/*
 * Connects the game to Google Play Games through a lazily created singleton, and reports
 * achievement progress and a leaderboard score. When an activity resumes, init loads saved
 * achievement ranks from shared preferences and starts sign-in. Sign-in tries the last signed-in
 * account first, then silent sign-in, then the interactive sign-in screen, whose result arrives in
 * onActivityResult. Success fetches the current player, marks the state CONNECTED and posts
 * Event_GooglePlusConnected, while failures and sign-out post Event_GooglePlusDisconnected. Static
 * entry points let the engine check achievements and handle button clicks, and these act only
 * while a player is signed in.
 */
package com.elravo.thetribezcastlez.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;

import com.renrolin.billing.utils.Logger;
import com.renrolin.javaengine.GameEventHandler;
import com.renrolin.javaengine.GameView;
import com.elravo.thetribezcastlez.R;
import com.elravo.thetribezcastlez.TheTribezApplication;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.lang.ref.WeakReference;

public class AchievementsManager {
    public static final String TAG = AchievementsManager.class.getName();

    /**
     * Names of events posted to GameEventHandler; the connected event carries a bundle with the
     * player's id and name, and the disconnected event carries no data.
     */
    public static final String Event_GooglePlusConnected = "Event_GooglePlusConnected";
    public static final String Event_GooglePlusDisconnected = "Event_GooglePlusDisconnected";

    private static AchievementsManager instance;
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell the sign-in
     * screen apart from the achievements and leaderboard screens.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_ACHIEVEMENTS_OR_LEADERBOARD = 5001;
    /**
     * Button type codes passed from the engine to onButtonClick; handleButtonClick ignores any
     * other value.
     */
    private static final int BUTTON_TYPE_SIGN_IN = 0;
    private static final int BUTTON_TYPE_ACHIEVEMENTS = 1;
    private static final int BUTTON_TYPE_LEADERBOARD = 2;
    private static final int BUTTON_TYPE_SIGN_OUT = 3;

    /**
     * Held weakly so the singleton does not keep a finished activity alive. Every onActivityResume
     * replaces it, and that call must come before any other instance method, since they all read
     * it.
     */
    private WeakReference<Activity> mActivity;
    /**
     * init starts sign-in only while this is NONE, so a later resume in ERROR or DISCONNECTED does
     * not sign in again; the sign-in button still can.
     */
    private State mCurrentState = State.NONE;
    private Player mPlayer;

    private GoogleSignInAccount mSignedAccount;

    /**
     * Created on the first call and then reused, so the state, player and account are shared by
     * the static entry points and the activity callbacks.
     */
    public static AchievementsManager getInstance() {
        if (instance == null) {
            instance = new AchievementsManager();
        }
        return instance;
    }

    /**
     * Uses the application context, so it works before any activity has resumed.
     */
    public static boolean isGooglePlayServicesAvailable() {
        Context context = TheTribezApplication.getInstance().getApplicationContext();
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        return result == ConnectionResult.SUCCESS;
    }

    /**
     * Returns false unless the player is signed in and the achievement was actually reported; see
     * checkAchieveInternal.
     */
    public static boolean checkAchieve(String checkAchieveId, int progress) {
        AchievementsManager achieves = getInstance();
        return achieves.checkAchieveInternal(checkAchieveId, progress);
    }

    public static void onButtonClick(int buttonType) {
        getInstance().handleButtonClick(buttonType);
    }

    public static boolean isGooglePlusConnected() {
        return getInstance().isSignedIn();
    }

    /**
     * The activity is stored first because init reads shared preferences from it and sign-in needs
     * it.
     */
    public void onActivityResume(Activity activity) {
        mActivity = new WeakReference<>(activity);
        init();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.i(TAG, "GooglePlus onActivityResult requestCode = " + requestCode);
        // The result is used twice: handleSignInResult stores the account or reports the error,
        // and only a successful result goes on to fetch the player.
        if (requestCode == RC_SIGN_IN) {
            if (resultCode == Activity.RESULT_OK) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
                handleSignInResult(task);
                if (task.isSuccessful()) {
                    checkSignedAccount();
                }
            }else{
                handleSignInError();
            }
        } else if (requestCode == RC_ACHIEVEMENTS_OR_LEADERBOARD) {
            // Any other result code from these screens leaves the connection as it is.
            if (resultCode == 10001 || resultCode == 10006) {
                // disconnect message
                startSignOut();
            }
        }
    }

    /**
     * Opened in init from the first resumed activity, then reused whenever achievement ranks are
     * saved.
     */
    private SharedPreferences mPrefs;

    private void init() {
        if (mCurrentState != State.NONE) {
            // already initialized
            return;
        }

        Logger.i(TAG, "Init Google Sign-In");

        mPrefs = mActivity.get().getSharedPreferences(SHARED_PREF_FILE, Context.MODE_PRIVATE);
        // Stored ranks are loaded before sign-in, so checkAchieve can compare against them as soon
        // as the player connects; a missing key yields an empty list.
        AchieveInfo.sAchievesList = AchieveInfo.getAchievesFromString(mPrefs.getString(SHARED_PREF_KEY, null));
        startSignIn();
    }

    private boolean isSignedIn() {
        // Every Play Games call below needs the account, and the player is set in the same step
        // that sets CONNECTED, so all three are checked together.
        return mCurrentState == State.CONNECTED
                && mPlayer != null
                && mSignedAccount != null;
    }

    private void startSignIn() {
        // Stops a second sign-in from starting while one is still pending, for example a button
        // click during init's sign-in.
        if (mCurrentState == State.CONNECTING) {
            return;
        }
        mCurrentState = State.CONNECTING;
        final GoogleSignInClient signInClient = GoogleSignIn.getClient(mActivity.get(),
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

        GoogleSignInAccount recentSignIn = GoogleSignIn.getLastSignedInAccount(mActivity.get());
        // An account already signed in on the device is reused, and the silent sign-in step is
        // skipped.
        if (recentSignIn != null) {
            mSignedAccount = recentSignIn;
            Logger.i(TAG, "Obtained signIn account from users recent");
            requestPlayersClient();
        }else {
            Logger.d(TAG, "Producing task for signing in Google silently");

            // Silent sign-in comes first. Only if it yields no account is the interactive screen
            // shown, and that screen's result comes back through onActivityResult with RC_SIGN_IN.
            Task<GoogleSignInAccount> task = signInClient.silentSignIn();
            task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    handleSignInResult(task);
                    // handleSignInResult sets the account only on success. On failure it has
                    // already set ERROR and posted the disconnect event by the time the explicit
                    // sign-in starts.
                    if (mSignedAccount != null) {
                        requestPlayersClient();
                    }else {
                        Logger.d(TAG, "Attempt to sign in to Google explicitly");
                        Intent intent = signInClient.getSignInIntent();
                        Activity activity = mActivity.get();
                        if (activity == null) {
                            // No activity is left to show the screen; init() starts sign-in again
                            // when an activity resumes.
                            mCurrentState = State.NONE;
                            return;
                        }
                        activity.startActivityForResult(intent, RC_SIGN_IN);
                    }
                }
            });
        }
    }

    /**
     * getResult rethrows a failed result's API error, which becomes ERROR plus a disconnect event;
     * a null account leaves the stored one unchanged.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                mSignedAccount = account;
                Logger.i(TAG, "signInResult:successfully ");
            }
        } catch (ApiException e) {
            Logger.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            handleSignInError();
        }
    }

    /**
     * Runs after the interactive sign-in, where handleSignInResult has set the account only if the
     * result held one.
     */
    private void checkSignedAccount() {
        if (mSignedAccount == null) {
            handleSignInError();
        }else{
            requestPlayersClient();
        }
    }

    /**
     * Last step of every sign-in path. The listener is bound to the activity, so the Tasks API
     * drops it if that activity stops before the player arrives.
     */
    private void requestPlayersClient() {
        Logger.i(TAG, "requestPlayersClient");
        PlayersClient client = Games.getPlayersClient(mActivity.get(), mSignedAccount);
        client.getCurrentPlayer()
                .addOnCompleteListener(mActivity.get(), new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(Task<Player> task) {
                        if (task.isSuccessful()) {
                            Player player = task.getResult();
                            mPlayer = player;
                            mCurrentState = State.CONNECTED;
                            String playerId = mPlayer.getPlayerId();
                            String playerName = mPlayer.getDisplayName();

                            Bundle connectionBundle = new Bundle();
                            connectionBundle.putString("id", playerId);
                            connectionBundle.putString("name", playerName);
                            Logger.i(TAG, " [SaveRestorationManager] onConnected mGoogleApiClient name = " + playerName);
                            GameEventHandler.getInstance().postEvent(Event_GooglePlusConnected,connectionBundle);

                            // The state is already CONNECTED at this point, so isSignedIn holds
                            // for anything these two calls start.
                            GameView.StartRestoringAchievements();
                        }else{
                            Logger.w(TAG, "Unsuccessful player obtain");
                            handleSignInError();
                        }
                    }
                });
    }

    /**
     * Shared failure path for sign-in and the player fetch. The ERROR state stops init from
     * retrying on later resumes, which leaves the sign-in button as the way to retry.
     */
    private void handleSignInError() {
        mCurrentState = State.ERROR;
        GameEventHandler.getInstance().postEvent(Event_GooglePlusDisconnected);
        Logger.w(TAG, "Connection failure");
    }

    private void startSignOut() {
        // Does nothing unless fully signed in. The fields are cleared only in the completion
        // listener, after sign-out finishes, whether it succeeded or not.
        if (isSignedIn()) {
            GoogleSignInClient voidTask = GoogleSignIn.getClient(mActivity.get(),
                    GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
            voidTask.signOut().addOnCompleteListener(mActivity.get(), new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    mSignedAccount = null;
                    mPlayer = null;
                    mCurrentState = State.DISCONNECTED;
                    GameEventHandler.getInstance().postEvent(Event_GooglePlusDisconnected);
                }
            });
        }
    }

    private void handleButtonClick(int buttonType) {
        Logger.i(TAG, "Clicked buttonId = " + buttonType);
        // Achievements and leaderboard clicks are ignored while signed out, and sign-in clicks
        // while signed in; startSignOut does its own check.
        switch (buttonType) {
            case BUTTON_TYPE_SIGN_IN:
                if (!isSignedIn()) {
                    startSignIn();
                }
                break;
            case BUTTON_TYPE_ACHIEVEMENTS:
                if (isSignedIn()) {
                    showAchievements();
                }
                break;
            case BUTTON_TYPE_LEADERBOARD:
                if (isSignedIn()) {
                    showLeaderboard();
                }
                break;
            case BUTTON_TYPE_SIGN_OUT:
                startSignOut();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the achievements screen, whose result returns with RC_ACHIEVEMENTS_OR_LEADERBOARD; if
     * the intent cannot be obtained, nothing is shown.
     */
    private void showAchievements() {
        AchievementsClient client = Games.getAchievementsClient(mActivity.get(), mSignedAccount);
        client.getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        mActivity.get().startActivityForResult(intent, RC_ACHIEVEMENTS_OR_LEADERBOARD);
                    }
                });
    }

    /**
     * Works like showAchievements but for the single leaderboard named by the
     * leaderboard_leaderboard1 string resource, the same one updateScore submits to.
     */
    private void showLeaderboard() {
        LeaderboardsClient client = Games.getLeaderboardsClient(mActivity.get(), mSignedAccount);
        client.getLeaderboardIntent(mActivity.get().getString(R.string.leaderboard_leaderboard1))
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        mActivity.get().startActivityForResult(intent, RC_ACHIEVEMENTS_OR_LEADERBOARD);
                    }
                });
    }

    /**
     * Preferences file and key holding every stored achievement as id=name=rank entries separated
     * by semicolons.
     */
    private static final String SHARED_PREF_FILE = "achieve";
    private static final String SHARED_PREF_KEY = "achieves";

    /**
     * Submits the sum of all stored ranks as the leaderboard score; for example, stored ranks 3
     * and 2 submit 5.
     */
    private void updateScore(int value) {
        if (!isSignedIn()) return;
        LeaderboardsClient client = Games.getLeaderboardsClient(mActivity.get(), getInstance().mSignedAccount);
        client.submitScore(mActivity.get().getString(R.string.leaderboard_leaderboard1), value);
    }

    /**
     * Reports one achievement check to Play Games and saves its new rank. It returns false when
     * signed out, when the id matches no entry, when the type is UNDEFINED, or when a stored entry
     * already has this rank. An entry seen for the first time starts at rank 0 and is always
     * reported.
     */
    private boolean checkAchieveInternal(String checkAchieveId, int checkAchieveProgress) {
        if (!isSignedIn()) return false;
        Achieves.AchiveData achieveData = findAchiveData(checkAchieveId, checkAchieveProgress);
        if (achieveData == null) {
            Logger.e(TAG, "checkAchieve not found");
            return false;
        }

        int type = achieveData.type;
        if (type == Achieves.UNDEFINED) {
            return false;
        }

        String achieveToIncrease = mActivity.get().getResources().getString(achieveData.id);
        int oldScore = AchieveInfo.sTotalAchievementsScore;
        AchieveInfo achieveInfo = AchieveInfo.sAchievesList.get(achieveData.id);

        boolean needApply = false;
        if (achieveInfo == null) {
            achieveInfo = new AchieveInfo(achieveData.id, achieveToIncrease, 0);
            needApply = true;
        }

        try {
            // Any other rank, lower ones included, is reported; a repeated call with the same
            // progress stops here.
            if (achieveInfo.achieveRank == checkAchieveProgress && !needApply) {
                return false;
            }
            AchievementsClient client = Games.getAchievementsClient(getInstance().mActivity.get(), getInstance().mSignedAccount);

            if (type == Achieves.INCREMENTAL) {
                // Play Games increments are relative, so only the gain since the stored rank is
                // sent: stored 3 and progress 5 send 2, and a new entry sends the full progress.
                int rightRank = checkAchieveProgress - achieveInfo.achieveRank;
                client.increment(achieveToIncrease, rightRank);
                Logger.e(TAG, "checkAchieve increment achieveToIncrease: " + achieveToIncrease);
            }else {
                // Any type other than INCREMENTAL and UNDEFINED unlocks the achievement outright,
                // and its rank is still stored.
                client.unlock(achieveToIncrease);
                Logger.e(TAG, "checkAchieve unlock achieveToIncrease: " + achieveToIncrease);
            }
            achieveInfo.achieveRank = checkAchieveProgress;
        } catch (Exception e) {
            e.printStackTrace();
            // When a Play Games call throws, nothing is saved, and the result only tells whether
            // the entry was new.
            return needApply;
        }

        try {
            // Removing before appending keeps exactly one entry per id in the shared list.
            AchieveInfo.sAchievesList.remove(achieveData.id);
            AchieveInfo.sAchievesList.append(achieveInfo.achieveId, achieveInfo);

            SharedPreferences prefs = getInstance().mPrefs;
            // Serializing also recomputes sTotalAchievementsScore from every stored rank, which is
            // why the total is compared with oldScore after this call.
            String dataToSave = AchieveInfo.saveAchievesInfoArrayToString(AchieveInfo.sAchievesList);
            prefs.edit().remove(SHARED_PREF_KEY).putString(SHARED_PREF_KEY, dataToSave).apply();

            // The score is submitted only when the sum changed; for example, a rank going from 3
            // to 5 raises the total by 2 and triggers a submit.
            if (AchieveInfo.sTotalAchievementsScore != oldScore) {
                updateScore(AchieveInfo.sTotalAchievementsScore);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Still true if saving failed, because the achievement was already sent to Play Games.
        return true;
    }

    /**
     * Check whether we have achieve from Achieves.ACHIEVES_IDS.
     * @param checkAchieveId Achieve ID to compare
     * @param achieveRank Additional data to compare
     * @return found achieve data
     */
    private static Achieves.AchiveData findAchiveData(
            String checkAchieveId, int achieveRank) {
        Logger.e(TAG,
                "findAchiveData achieve: " + checkAchieveId
                        + "; rank: " + achieveRank);
        for (Achieves.AchiveData data
                : Achieves.ACHIEVES_IDS) {
            if (data.stringId.equals(checkAchieveId)) {
                Logger.e(TAG,
                        "findAchiveData found achieve: " + data.stringId);
                return data;
            }else{
                // Numbered variants match by appending the rank: checkAchieveId "level" with rank
                // 5 matches an entry whose stringId is "level5". Each entry is checked for an
                // exact match first, and the first entry that matches either way wins.
                String formattedID = String.format(checkAchieveId + "%d", achieveRank);
                if (data.stringId.equals(formattedID)) {
                    Logger.e(TAG,
                            "findAchiveData found format achieve: " + formattedID);
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * Saved record of one reported achievement. Its static state is the in-memory list keyed by
     * resource id and the sum of all ranks, which feeds the leaderboard.
     */
    private static class AchieveInfo {
        private static SparseArray<AchieveInfo> sAchievesList;
        private static final String ACHIEVE_KEY_VALUE_DIVIDER = "=";
        private static final String ACHIEVES_LIST_DIVIDER = ";";
        private static int sTotalAchievementsScore;

        int achieveId;
        String achieveName;
        int achieveRank;

        AchieveInfo(int achieveId, String achieveName, int achieveRank) {
            this.achieveId = achieveId;
            this.achieveName = achieveName;
            this.achieveRank = achieveRank;
        }

        /**
         * Parses one id=name=rank entry; fewer than three fields or a non-numeric id or rank gives
         * null, so the entry is skipped. Fields after the third are ignored.
         */
        private static AchieveInfo buildAchieveInfo(String value) {
            if (value == null) return null;
            String[] valuesData = value.split(ACHIEVE_KEY_VALUE_DIVIDER);
            if (valuesData.length < 3) return null;

            try {
                int idAchieve = Integer.valueOf(valuesData[0]);
                String nameAchieve = valuesData[1];
                int countAchieveRank = Integer.valueOf(valuesData[2]);
                return new AchieveInfo(idAchieve, nameAchieve, countAchieveRank);
            }catch (NumberFormatException e) {
                return null;
            }
        }

        private String saveAchieveInfoToString() {
            StringBuilder builder = new StringBuilder();
            builder.append(achieveId).append(ACHIEVE_KEY_VALUE_DIVIDER);
            builder.append(achieveName).append(ACHIEVE_KEY_VALUE_DIVIDER);
            builder.append(achieveRank);

            return builder.toString();
        }

        /**
         * Null input returns an empty list without resetting sTotalAchievementsScore. Otherwise
         * the total is rebuilt from the parsed entries; for example, "7=a=3;9=b=2" gives two
         * entries and a total of 5.
         */
        private static SparseArray<AchieveInfo> getAchievesFromString(String value) {
            SparseArray<AchieveInfo> achieveList = new SparseArray<>();
            if (value == null) return achieveList;
            sTotalAchievementsScore = 0;

            String[] achieveString = value.split(ACHIEVES_LIST_DIVIDER);
            for (String achieve : achieveString) {
                AchieveInfo achieveInfo = buildAchieveInfo(achieve);
                if (achieveInfo == null) continue;
                sTotalAchievementsScore += achieveInfo.achieveRank;
                achieveList.append(achieveInfo.achieveId, achieveInfo);
            }

            return achieveList;
        }

        private static String saveAchievesInfoArrayToString(SparseArray<AchieveInfo> value) {
            // An empty list yields an empty string and leaves sTotalAchievementsScore unchanged;
            // otherwise the total is recomputed from every entry.
            if (value.size() == 0) {
                return "";
            }

            sTotalAchievementsScore = 0;
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < value.size(); i++) {
                AchieveInfo achieveInfo = value.valueAt(i);
                sTotalAchievementsScore += achieveInfo.achieveRank;
                builder.append(achieveInfo.saveAchieveInfoToString()).append(ACHIEVES_LIST_DIVIDER);
            }
            // Removes the trailing semicolon added after the last entry.
            int length = builder.length();
            builder.delete(length - 1, length);

            return builder.toString();
        }
    }

    /**
     * NONE before init or after the activity is lost, CONNECTING while sign-in runs, CONNECTED
     * once the player is fetched, ERROR after a failure, and DISCONNECTED after sign-out.
     */
    private enum State {
        NONE, DISCONNECTED, CONNECTED, CONNECTING, ERROR
    }
}
