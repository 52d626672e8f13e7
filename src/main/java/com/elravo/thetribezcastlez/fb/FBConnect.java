/*
 * Bridges the game and the Facebook Android SDK: it handles login, permission requests, sharing,
 * Graph API posts, friend lists and app-event logging, and reports outcomes to the game as named
 * events posted through GameEventHandler. Publishing calls build PostData entries and add them to
 * a shared queue. Without an access token they post an authorize event, leaving the entry queued;
 * with one, sendPosts drains the queue, showing a share dialog for dialog entries and batching the
 * rest into Graph requests. The hosting Activity must forward its lifecycle calls and
 * onActivityResult, with onCreate first, because onCreate builds the callback manager, login
 * callback and profile tracker that the later calls use.
 */
package com.elravo.thetribezcastlez.fb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.eltenix.core.ElteNix;
import com.eltenix.core.data.consts.SocialNetwork;
import com.renrolin.billing.utils.Logger;
import com.renrolin.javaengine.GameEventHandler;
import com.renrolin.javaengine.Utils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.WebDialog;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.elravo.thetribezcastlez.R;
import com.elravo.thetribezcastlez.giservices.GIServicesWrapper;
import com.elravo.thetribezcastlez.stats.GIStatistics;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static entry points all work on the one instance returned by getInstance, so state such as the
 * post queue and the held Activity is shared by every caller.
 */
public class FBConnect  {
    public static final String TAG = FBConnect.class.getName();

    /**
     * Publish permission requested by auth at login, and the fallback list that requestPermissions
     * returns when there is no current access token.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    private static final String PICTURE = "picture";
    private static final String FIELDS = "fields";
    private static final String PERMISSION_USER_FRIENDS = "user_friends";
    private static final String PERMISSION_PUBLIC_PROFILE = "public_profile";
    private static final String PERMISSION_PUBLISH_ACTION = "publish_actions";
    private static final String ID = "id";
    private static final String NAME = "name";
    /**
     * Joins to "id,name,picture".
     */
    private static final String REQUEST_FIELDS = TextUtils.join(",", new String[]{ID, NAME, PICTURE});

    /**
     * Set on the SDK in onCreate, added as "app_id" to every queued post, and passed to each
     * invite WebDialog.
     */
    public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
    /**
     * Posted by loginToFacebook whenever a publish call finds no connection; posting it does not
     * start a login by itself.
     */
    public static final String Event_FacebookAuthorize = "FacebookAuthorize";
    public static final String Event_FacebookLoginStart = "FacebookLoginStart";
    public static final String Event_FacebookLoginEnd = "FacebookLoginEnd";
    public static final String Event_FacebookLoginError = "FacebookLoginError";
    /**
     * Posted by startAuthSuccess after a successful login and by onResume whenever a token exists,
     * each time with a "_perms" boolean taken from mIsRequestPermission.
     */
    public static final String Event_FacebookConnected = "FacebookConnected";
    /**
     * Posted on login cancel, on any login error and by logout, so the game gets the same event
     * for all of these.
     */
    public static final String Event_FacebookDisconnected = "FacebookDisconnected";

    public static final String Event_FacebookRequestUserInfo = "FacebookRequestUserInfo";
    public static final String Event_FacebookUserInfo = "FacebookUserInfo";
    public static final String Event_FacebookUsersInfo = "FacebookUsersInfo";

    public static final String Event_FacebookLogoutStart = "FacebookLogoutStart";
    public static final String Event_FacebookLogoutEnd = "FacebookLogoutEnd";
    public static final String Event_FacebookPublishPicture = "FacebookPublishPicture";
    public static final String Event_FacebookPublishFeed = "FacebookPublishFeed";

    /**
     * These three carry result bundles: invited request ids from the invite dialog, and friend
     * lists split into chunks of up to 50 entries.
     */
    public static final String Event_FacebookUserInvitableFriendsInvited = "FacebookUserInvitableFriendsInvited";
    public static final String Event_FacebookUserFriendsInfo = "FacebookUserFriendsInfo";
    public static final String Event_FacebookUserInvitableFriendsInfo = "FacebookUserInvitableFriendsInfo";

    /**
     * Written by PublishPictureTask with the groupID passed to publishPicture; the field is
     * static, so the most recent task's value is the one held.
     */
    public static String Group_ID ="";

    /**
     * One queued publish action. graphPath, parameters and httpMethod become a GraphRequest in
     * sendPosts; when isShowDialog is true, sendPosts instead reads only the "link", "caption",
     * "description" and "picture" parameters to build a share dialog.
     */
    public static class PostData{
        public String graphPath = new String();
        public Bundle parameters = new Bundle();
        public HttpMethod httpMethod = HttpMethod.POST;
        public boolean isShowDialog = false;
    };

    /**
     * Holder idiom: the JVM creates the instance when getInstance first touches this class, and
     * class initialization makes that creation happen once, even across threads.
     */
    private static class FBConnectHolder {
        private final static FBConnect instance = new FBConnect();
    }

    /**
     * Set once in onCreate; until then it stays false and sendPosts shares through ShareApi rather
     * than a ShareDialog.
     */
    private boolean mCanPresentShareDialog = false;
    /**
     * Used both as the ShareDialog callback and as the ShareApi callback; its outcomes are only
     * logged and no game event is posted.
     */
    private FacebookCallback<Sharer.Result> mShareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            Logger.d(TAG, "ShareCallback Canceled");
        }

        @Override
        public void onError(FacebookException error) {
            Logger.d(TAG, "ShareCallback " + String.format("Error: %s", error.toString()));

        }

        @Override
        public void onSuccess(Sharer.Result result) {
            Logger.d(TAG, "ShareCallback Success!");

            // Обработка результатов
            if (result != null && result.getPostId() != null) {
                String postId = result.getPostId();

                Logger.d(TAG, "ShareCallback Success! post id: " + postId);
            }
        }
    };


    public static FBConnect getInstance() {
        return FBConnectHolder.instance;
    }

    /**
     * Held weakly so this singleton does not keep a finished Activity alive. onCreate sets it only
     * when null, and onStart and onResume replace it only when null or already collected, so a
     * still-live earlier Activity is kept.
     */
    protected WeakReference<Activity> m_Activity;
    /**
     * Runs once through the holder; it resets the static id and name caches, which fetchUserInfo
     * fills later.
     */
    protected FBConnect() {
        facebookUser = null;
        facebookUserId = null;
        facebookUserName = null;
    }

    /**
     * Holds the invite WebDialog currently shown, so its completion listener can dismiss it and
     * clear the field before the next chunk is shown.
     */
    private WebDialog dialog = null;
    private ProfileTracker mProfileTracker;
    private CallbackManager mCallbackManager;
    /**
     * Static flag: true from requestNewPermissions until the next successful login callback clears
     * it in startAuthSuccess. It is copied into the "_perms" entry of each Connected event.
     */
    private static boolean mIsRequestPermission;

    /**
     * Must run before auth, onResume, onStop and onActivityResult, since mCallbackManager and
     * mProfileTracker are created here; if it has not run, those calls throw on null and their
     * catch blocks only print the stack trace.
     */
    public void onCreate (Activity activity, Bundle savedInstanceState) {
        if (m_Activity == null) {
            m_Activity = new WeakReference<Activity>(activity);
        }

        // Установка App ID
        FacebookSdk.setApplicationId(APP_ID);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
        // Uses the held Activity, which can be an earlier one than the argument if a live
        // reference already existed.
        mLogger = AppEventsLogger.newLogger(m_Activity.get());

        // Login and share results only reach the callbacks registered with this manager when the
        // Activity forwards its results through onActivityResult.
        mCallbackManager = CallbackManager.Factory.create();
        GIServicesWrapper.addSdkInitEvent(new GIServicesWrapper.SdkInitEvent("Facebook", FacebookSdk.getSdkVersion()));

        // Регистрация колбеков для входа
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Stores the new token and refreshes the profile before the Connected
                        // event, so game code handling that event can read them. The connect call
                        // to the core and the post flush are in endAuthSuccess, which this
                        // callback does not call.
                        if (loginResult != null) {
                            AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
                            Profile.fetchProfileForCurrentAccessToken();
                        }
                        startAuthSuccess();
                    }

                    @Override
                    public void onCancel() {
                        // Обработка отмены (пользователь закрыл диалог)
                        GameEventHandler.getInstance().postEvent(Event_FacebookDisconnected);
                    }
                    @Override
                    public void onError(FacebookException error) {
                        // Every login error is reported to the game as a disconnect.
                        if (error != null && error instanceof FacebookAuthorizationException) {
                            // Пользователь не предоставил необходимые разрешения
                            GameEventHandler.getInstance().postEvent(Event_FacebookDisconnected);
                        } else {
                            GameEventHandler.getInstance().postEvent(Event_FacebookDisconnected);
                        }
                    }
                });

        // Проверка возможности показа диалога для публикации ссылки
        mCanPresentShareDialog = ShareDialog.canShow(ShareLinkContent.class);

        // Sets the SDK application name from the app's resources; an empty name is skipped and a
        // lookup failure is only logged.
        try {
            String appName = activity.getResources().getString(R.string.app_name);
            if (!TextUtils.isEmpty(appName)) {
                FacebookSdk.setApplicationName(appName);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // On each profile change the tracker asks the SDK to fetch the profile for the current
        // token again; onResume starts tracking and onStop stops it.
        mProfileTracker = new ProfileTracker() {
              @Override
              protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                  Profile.fetchProfileForCurrentAccessToken();
              }
          };

    }

    /**
     * Reports the flag and then clears it. After a permission request, only the first Connected
     * event from a successful login carries "_perms" true; onResume reads the flag without
     * clearing it.
     */
    private void startAuthSuccess() {
        final Bundle bundle = new Bundle();
        bundle.putBoolean("_perms", mIsRequestPermission);
        GameEventHandler.getInstance().postEvent(Event_FacebookConnected, bundle);
        mIsRequestPermission = false;
    }

    /**
     * Marks Facebook as the connected social network in the core, then flushes the queued posts;
     * each step has its own try block, so a failing connect call does not stop the flush.
     */
    public static void endAuthSuccess() {
        try {
            ElteNix.socialNetworkConnect(SocialNetwork.Facebook);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        try {
            sendPosts();
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    private boolean hasPublishPermission() {

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // True only when a current token exists and its granted permission set contains
        // "publish_actions".
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }
    /**
     * Returns null when no Activity has been held or the held one has been collected. Static
     * callers that reach runOnUiThread through this method inside a try block catch the resulting
     * exception, and the UI work is skipped.
     */
    public Activity getContext(){
        if (m_Activity != null && m_Activity.get() != null)
            return m_Activity.get();

        return null;
    }
    /**
     * Set by fetchUserInfo to the SDK's current profile, which may be null.
     */
    protected Profile facebookUser = null;
    protected List<JSONObject> facebookUserFriends = null;
    /**
     * Static caches filled by fetchUserInfo; they hold empty strings rather than null after any
     * fetch that finds no profile or no token.
     */
    protected static String facebookUserName = null;
    protected static String facebookUserId = null;
    /**
     * Filled by fetchUserInfo, or lazily by getFacebookAccessToken when still empty.
     */
    protected static String facebookAccessToken = null;

    /**
     * A concurrent queue because PublishPictureTask adds entries on a background thread while
     * sendPosts polls them on the caller's thread.
     */
    protected ConcurrentLinkedQueue<PostData> posts = new ConcurrentLinkedQueue<PostData>();

    public Profile getUser(){
        return facebookUser;
    }

    public void setUser(Profile newUser){
        facebookUser = newUser;
    }

    public List<JSONObject> getUserFriends() { return facebookUserFriends; }


    /**
     * Recreates and stores an empty queue if the field was ever null, so callers never get null.
     */
    public ConcurrentLinkedQueue<PostData> getPosts() { return posts = posts != null ? posts : new ConcurrentLinkedQueue<PostData>(); }

    private AppEventsLogger mLogger;
    /**
     * Creates the logger lazily when onCreate has not set it, as long as a live Activity is held;
     * it returns null otherwise, which the send-event methods check for.
     */
    public AppEventsLogger getLogger() {
        if (mLogger == null && m_Activity != null && m_Activity.get() != null) {
            mLogger = AppEventsLogger.newLogger(m_Activity.get());
        }
        return mLogger;
    }

    public void onStart (Activity activity) {
        try {
            if(m_Activity == null || m_Activity.get() == null) {
                m_Activity = new WeakReference<Activity>(activity);
            }
        }catch(Exception e){
            e.printStackTrace();
                }
    }

    /**
     * When a token exists, tells the game it is connected and flushes the queue, so posts queued
     * while paused, or while waiting for login, go out on return. The two steps use separate try
     * blocks so one failing does not skip the other.
     */
    public void onResume(Activity activity) {
        try {
            if (m_Activity == null || m_Activity.get() == null) {
                m_Activity = new WeakReference<Activity>(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Throws on null if onCreate never ran; the catch only logs.
            if(!mProfileTracker.isTracking()) {
                mProfileTracker.startTracking();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        if (isConnected()) {
            try {
                final Bundle bundle = new Bundle();
                bundle.putBoolean("_perms", mIsRequestPermission);
                GameEventHandler.getInstance().postEvent(Event_FacebookConnected, bundle);
            }

            catch (Exception e)
            {
                e.printStackTrace();
            }

            try {
                sendPosts();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    public void onPause(Activity activity) {

    }

    /**
     * Stops profile tracking while the Activity is not visible; onResume restarts it.
     */
    public void onStop(Activity activity) {
        try {
            if (mProfileTracker.isTracking()) {
                mProfileTracker.stopTracking();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {

    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Forwarding here is what lets the login callback and ShareDialog callbacks run.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Starts a login that asks for the publish permission, preferring the native app and falling
     * back to the web flow. The result arrives through the callback registered in onCreate.
     */
    public void auth() {
        try {
            LoginManager.getInstance().setDefaultAudience(DefaultAudience.EVERYONE);
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
            LoginManager.getInstance().logInWithPublishPermissions(getContext(), PERMISSIONS);
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    public static void login() {
        getInstance().auth();
    }

    /**
     * Clears the SDK login, then posts Disconnected even if the logout call threw.
     */
    public static void logout() {
        try {
            LoginManager.getInstance().logOut();
        }
        catch (Exception e) { e.printStackTrace(); }

        try {
            GameEventHandler.getInstance().postEvent(Event_FacebookDisconnected);
        }

        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Connected means a current token with a non-empty token string.
     */
    public static boolean isConnected() {
        AccessToken currentToken = AccessToken.getCurrentAccessToken();
        if (currentToken == null) return false;
        return !TextUtils.isEmpty(currentToken.getToken());
    }

    /**
     * Resets the caches first, so with no current profile the game receives three empty strings
     * and the stored user becomes null. With a profile but no token, id and name are filled and
     * the token stays empty.
     */
    public static void fetchUserInfo() {
        facebookUserId = "";
        facebookUserName = "";
        facebookAccessToken = "";
        Profile currentUser = Profile.getCurrentProfile();
        if (currentUser != null) {
            facebookUserId = currentUser.getId();
            facebookUserName = currentUser.getName();
            AccessToken currentToken = AccessToken.getCurrentAccessToken();
            if (currentToken != null) {
               facebookAccessToken = currentToken.getToken();
            }
        }
        FBConnect.getInstance().setUser(currentUser);
        final Bundle bundle = new Bundle();
        bundle.putString("_facebookUserId", facebookUserId);
        bundle.putString("_facebookUserName", facebookUserName);
        bundle.putString("_facebookAccessToken", facebookAccessToken);
        GameEventHandler.getInstance().postEvent(Event_FacebookUserInfo, bundle);
    }

    /**
     * Collects invite request values from the dialog result. Every key containing "to[", or its
     * URL-encoded form, is copied under "0_requestId", "1_requestId" and so on in keySet iteration
     * order, not by the index inside the brackets. Example: keys "request", "to[0]" and "to[1]"
     * give two entries and facebookInvitableFriendsInvited = 2. Any failure is only logged.
     */
    private static void parseInviteBundle(Bundle bundle) {
        if (bundle == null) return;
        try {
            Bundle bundleReq = new Bundle();
            int userProfiles = 0;
            for (String key : bundle.keySet())
                if (key != null && (key.contains("to[") || key.contains(URLEncoder.encode("to[", "utf-8")))) bundleReq.putString(String.format("%d_requestId", userProfiles++), bundle.getString(key));
            bundleReq.putInt("facebookInvitableFriendsInvited", userProfiles);
            GameEventHandler.getInstance().postEvent(Event_FacebookUserInvitableFriendsInvited, bundleReq);
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    /**
     * Drains the shared queue. Dialog entries are shown on the UI thread, and all other entries go
     * into one GraphRequestBatch executed at the end. Without network it returns at once, leaving
     * every entry queued.
     */
    public static void sendPosts() {
        if (!Utils.isNetworkAvailable()) {
            return;
        }
       final GraphRequestBatch requestBatch = new GraphRequestBatch();
        Profile.getCurrentProfile();

        while (!getInstance().getPosts().isEmpty()) {
           final PostData data = getInstance().getPosts().poll();
            // Dialog entries need no Graph request of their own; they are handed to the UI thread
            // and skipped for the batch.
            if (data.isShowDialog) {
                try {

                    getInstance().getContext().runOnUiThread(new Runnable() {
                        public void run() {
                            Logger.e(TAG, "sendPosts ShowDialog fbparams");
                            Logger.e(TAG, "fbparams link: " + data.parameters.getString("link"));
                            Logger.e(TAG, "fbparams name: " + data.parameters.getString("name"));
                            Logger.e(TAG, "fbparams caption: " + data.parameters.getString("caption"));
                            Logger.e(TAG, "fbparams description: " + data.parameters.getString("description"));
                            Logger.e(TAG, "fbparams picture: " + data.parameters.getString("picture"));

                            // Only the caption, description, link and picture parameters feed the
                            // share content; "name" is logged but not used.
                            ShareLinkContent content = new ShareLinkContent.Builder()
                                    .setContentTitle(data.parameters.getString("caption"))
                                    .setContentDescription(data.parameters.getString("description"))
                                    .setContentUrl(Uri.parse(data.parameters.getString("link")))
                                    .setImageUrl(Uri.parse(data.parameters.getString("picture")))
                                    .build();
                            // Uses the feed share dialog when onCreate found it can be shown,
                            // otherwise shares directly through ShareApi with the current token.
                            if (getInstance().mCanPresentShareDialog) {
                                ShareDialog shareDialog = new ShareDialog(getInstance().getContext());
                                // Registered with the shared callback manager, so the share result
                                // is delivered through onActivityResult.
                                shareDialog.registerCallback(getInstance().mCallbackManager, getInstance().mShareCallback);
                                shareDialog.show(content, ShareDialog.Mode.FEED);
                            } else {
                                ShareApi.share(content, getInstance().mShareCallback);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                continue;
            }

            // Without a current token the method stops here; entries not yet polled stay in the
            // queue for the next flush.
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken == null) {
                return;
            }

            // Each non-dialog entry becomes one request built from its graphPath, parameters and
            // HTTP method.
            requestBatch.add(new GraphRequest(
                    accessToken,
                    data.graphPath,
                    data.parameters,
                    data.httpMethod,
                    new GraphRequest.Callback() {

                        public void onCompleted(GraphResponse response) {

                            FacebookRequestError error = response.getError();

                            if (response != null) {
                                Logger.e(TAG, "EOG Request error graphResponse: " + response.getRawResponse());
                            }
                            if (error != null) {
                                Logger.e(TAG, "EOG Request error: " + error.getErrorCode());
                                Logger.e(TAG, "EOG Request error: " + error.getErrorMessage());
                                Logger.e(TAG, "EOG Request error: " + error.getErrorUserMessage());

                                // Only these sub-error codes end the session, and only while the
                                // network is up, so a request failing offline does not log the
                                // user out; logout also posts Disconnected. All other errors are
                                // just logged.
                                if (error.getSubErrorCode() == 458 ||
                                        error.getSubErrorCode() == 459 ||
                                        error.getSubErrorCode() == 460 ||
                                        error.getSubErrorCode() == 463 ||
                                        error.getSubErrorCode() == 464) {
                                    if (Utils.isNetworkAvailable()) {
                                        logout();
                                    }
                                }
                            }
                        }
                    }
            ));
        }

       // The batch runs asynchronously from the UI thread, and each request's callback fires on
       // completion. An empty batch, for example when every entry was a dialog, is not executed.
       try {
           if (!requestBatch.isEmpty()) {
               getInstance().getContext().runOnUiThread(new Runnable() {
                   public void run() {
                       requestBatch.executeAsync();
                   }
               });
           }
       }
       catch (Exception e) { e.printStackTrace(); }
    }

    public static String getFacebookUserId() {
        return facebookUserId;
    }
    public static String getFacebookUserName() {
        return facebookUserName;
    }

    /**
     * Fills the cache from the current token when empty; it still returns null or empty when no
     * token exists.
     */
    public static String getFacebookAccessToken() {
        if(TextUtils.isEmpty(facebookAccessToken)) {
            AccessToken currentToken = AccessToken.getCurrentAccessToken();
            if(currentToken != null)
                facebookAccessToken = currentToken.getToken();
        }
        return facebookAccessToken;
    }

    /**
     * Reads the file on a background task so the UI thread is not blocked; the task queues the
     * photo post and then flushes or asks for login. Without network nothing is queued.
     */
    public static void publishPicture(final String pathToPicture, final String groupID) {
        if (!Utils.isNetworkAvailable()) {
            return;
        }

        try {
            new PublishPictureTask(pathToPicture, groupID).execute();
        }
        catch (Exception e) { e.printStackTrace(); }

    }

    /**
     * Queues a POST to "me/feed". When not connected, the entry waits in the queue while the
     * authorize event is posted; it is sent by a later flush from endAuthSuccess or onResume.
     */
    public static void publishFeed(final String picture, final String link,  final String name, final String caption, final String description) {
        if (!Utils.isNetworkAvailable()) {
            return;
        }
        PostData data = new PostData();
        data.parameters.putString("app_id", APP_ID);
        data.parameters.putString("link", link);
        data.parameters.putString("picture", picture);
        data.parameters.putString("name", name);
        data.parameters.putString("caption", caption);
        data.parameters.putString("description", description);
        data.graphPath = "me/feed";
        data.httpMethod = HttpMethod.POST;

        getInstance().getPosts().add(data);

        if (!isConnected()) {
            loginToFacebook();
        } else
        {
            sendPosts();
        }
    }

    /**
     * Same as publishFeed, but the entry is shown as a share dialog. Note the argument order
     * differs: link comes first and picture fourth here, while publishFeed takes picture first.
     */
    public static void publishFeedWithDialog(final String link,  final String name, final String caption, final String picture, final String description) {
        if (!Utils.isNetworkAvailable()) {
            return;
        }
        PostData data = new PostData();
        data.parameters.putString("app_id", APP_ID);
        data.parameters.putString("link", link);
        data.parameters.putString("picture", picture);
        data.parameters.putString("name", name);
        data.parameters.putString("caption", caption);
        data.parameters.putString("description", description);
        data.graphPath = "me/feed";
        data.httpMethod = HttpMethod.POST;
        data.isShowDialog = true;

        getInstance().getPosts().add(data);

        if (!isConnected()) {
            loginToFacebook();
        } else
        {
            sendPosts();
        }
    }

    /**
     * Builds an Open Graph action post. Object properties are URL-encoded into a query string on
     * _scriptUrl, and that URL becomes the value of a parameter named by _object. Example:
     * namespace "game", action "build", object "castle" gives graphPath "me/game:build" with
     * parameter "castle" = _scriptUrl + "?" + the encoded type, image and optional fields.
     */
    public static void openGraph(String _scriptUrl, String _namespace, String _action, final String _object,
                                 String _picture, final String _title, final String _description,
                                 boolean explicit_sharing, final String tags, final String _linkparameters) {
        if (!Utils.isNetworkAvailable()) {
            return;
        }

        Logger.e(TAG,"================ openGraph fbparams ================");
        Logger.e(TAG,"fbparams _scriptUrl: " + _scriptUrl);
        Logger.e(TAG,"fbparams _namespace: " + _namespace);
        Logger.e(TAG,"fbparams _action: " + _action);
        Logger.e(TAG,"fbparams _object: " + _object);
        Logger.e(TAG,"fbparams _picture: " + _picture);
        Logger.e(TAG,"fbparams _title: " + _title);
        Logger.e(TAG,"fbparams _description: " + _description);
        Logger.e(TAG,"fbparams explicit_sharing: " + explicit_sharing);
        Logger.e(TAG,"fbparams tags: " + tags);
        Logger.e(TAG,"fbparams _linkparameters: " + _linkparameters);
        Logger.e(TAG,"================ openGraph fbparams ================");


        Bundle sParams = new Bundle();
        sParams.putString("type", _object);
        // A null or empty picture is sent as the literal "Default".
        sParams.putString("image", (_picture == null || _picture.isEmpty()) ? "Default" : _picture);

        // Title, description and link are included only when non-empty, so the object URL carries
        // only the fields that were given.
        if (!TextUtils.isEmpty(_title)) {
            sParams.putString("title", _title);
        }

        if (!TextUtils.isEmpty(_description)) {
            sParams.putString("description", _description);
        }

        if(!TextUtils.isEmpty(_linkparameters)) {
            sParams.putString("link", _linkparameters );

        }
        String params = Utils.encodeUrl(sParams);
        Logger.e(TAG, "fbparams sParams: " + params);
        Logger.e(TAG, "fbparams app_id: " + APP_ID);
        PostData data = new PostData();
        data.parameters.putString("app_id", APP_ID);
        // Tags are sent only together with the explicit-sharing flag; without explicit sharing
        // they are dropped.
        if (explicit_sharing) {
            data.parameters.putString("fb:explicitly_shared", "true");
            if (!TextUtils.isEmpty(tags)) {
                // Tags go into the request parameters as they are. The SDK encodes request
                // parameters itself.
                data.parameters.putString("tags", tags);
            }
        }
        Logger.e(TAG,"fbparams full link: " + (_scriptUrl + "?" + params));
        data.parameters.putString(_object, _scriptUrl + "?" + params );
        data.graphPath = "me/" + _namespace + ":" + _action;
        data.httpMethod = HttpMethod.POST;
        Logger.e(TAG,"fbparams graphPath: " + data.graphPath);

        getInstance().getPosts().add(data);

        if (!isConnected()) {
            loginToFacebook();
        } else
        {
            sendPosts();
        }

        // Reported to statistics after queuing, whether or not the post was sent now or left
        // waiting for login.
        String fullPath = _scriptUrl + params;
        GIStatistics.sendReportPostToSocial(fullPath);
    }

    /**
     * Runs the file read in doInBackground and the queue flush in onPostExecute on the UI thread,
     * so the flush happens only after the entry has been added.
     */
    private static class PublishPictureTask extends AsyncTask<Void, Void, Boolean> {
        private String picturePath;
        private String groupID;

        public PublishPictureTask(String _picturePath, String _groupID ) {
            picturePath = _picturePath;
            groupID = _groupID;
        }

        @Override
        protected Boolean doInBackground(Void... args) {

            if (TextUtils.isEmpty(picturePath))
            {
                return false;
            }

            try {

                // Recorded before the file is read, so it is set even when the read then fails.
                Group_ID = groupID;

                byte[] bitmapFile = null;

                try {
                    File file = new File(picturePath);
                    if(file.exists()) {
                        bitmapFile = Utils.readFileToByteArray(file);
                    }
                }
                catch (Exception e) { e.printStackTrace();}

                // A missing file or a read error leaves the bytes null, and returning false makes
                // onPostExecute do nothing.
                if (bitmapFile == null) {
                    return false;
                }

                PostData postData = new PostData();
                // Raw file bytes go in as the "picture" parameter of a POST to "me/photos".
                postData.parameters.putByteArray("picture", bitmapFile);
                postData.graphPath = "me/photos";
                postData.httpMethod=HttpMethod.POST;
                getInstance().getPosts().add(postData);

            }
            catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {


                try {
                    // Requests a collection after each attempt, successful or not, since the file
                    // bytes may be large.
                    System.gc();
                }
                catch (Exception e) { e.printStackTrace(); }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (!result) {
                return;
            }

            if (!isConnected()) {
                loginToFacebook();
            }
            else {
                sendPosts();
            }
        }
    }

    /**
     * Only posts the authorize event; it does not call auth.
     */
    public static void loginToFacebook() {
        GameEventHandler.getInstance().postEvent(Event_FacebookAuthorize);
    }

    /**
     * Runs logout on the UI thread of the held Activity.
     */
    public static void logoutFromFacebook() {
        getInstance().getContext().runOnUiThread(new Runnable() {
            public void run() {
                logout();
            }
        });
    }

    /**
     * The "facebook"-prefixed methods below forward directly to the matching methods above with
     * the same arguments.
     */
    public static boolean isFacebookConnected() {
        return isConnected();
    }

    public static void facebookPublishFeed(final String picture, final String link, final String name, final String caption, final String description) {
        publishFeed(picture, link, name, caption, description);
    }
    public static void facebookPublishFeedWithDialog(final String link, final String name, final String caption, final String picture, final String description) {
        publishFeedWithDialog(link, name, caption, picture, description);
    }

    public static void facebookOpenGraph(final String scriptUrl, final String namespace, final String action, final String object, final String picture, final String title, final String description,
                                         final boolean explicit_sharing, final String tags, final String _linkparameters) {
        openGraph(scriptUrl, namespace, action, object, picture, title, description, explicit_sharing, tags, _linkparameters);
    }

    public static void facebookPublishPicture(final String pathToPicture, final String groupID) {
        publishPicture(pathToPicture, groupID);
    }



    /**
     * Shows one request dialog per bundle, removing the first bundle from the list each time. A
     * completion without error shows the next one, so chunks appear one after another. Any error,
     * including the user cancelling, stops the chain. Example: with three chunks, cancelling the
     * second means the third is never shown. An empty list only logs.
     */
    private static void showDialogWithoutNotificationBar(final String method, final ArrayList<Bundle> paramsList) {

        if (getInstance().getContext() == null)
            return;
        try {

            getInstance().getContext().runOnUiThread(new Runnable() {
                public void run() {

                    if (paramsList.isEmpty()) {
                        Logger.e(TAG, "facebookInviteFriends: empty params, invite finished");
                        return;
                    }

                    getInstance().dialog = new WebDialog.Builder(getInstance().getContext(), APP_ID, method, paramsList.remove(0)).setOnCompleteListener(new WebDialog.OnCompleteListener() {
                        @Override
                        public void onComplete(Bundle values, FacebookException error) {
                            // Cancellation is not logged as an error but still counts as an error
                            // below and stops the remaining chunks.
                            if (error != null && !(error instanceof FacebookOperationCanceledException)) {
                                Logger.e(TAG, "facebookInviteFriends error: " + error.getMessage());
                            }
                            // Values are parsed whenever present, even together with an error, so
                            // invites reported before a failure still reach the game.
                            if (values != null) parseInviteBundle(values);
                            try {
                                getInstance().dialog.dismiss();
                                getInstance().dialog = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (error == null) {
                                Logger.e(TAG, "facebookInviteFriends: invite sent");
                                Logger.e(TAG, "facebookInviteFriends: pushing more requests");
                                showDialogWithoutNotificationBar(method, paramsList);
                            } else {
                                Logger.e(TAG, "facebookInviteFriends: last invite failed, won't send other chunks");
                            }

                        }
                    }).build();
                    // The full-screen window flag hides the status bar while the dialog is shown.
                    Window window = getInstance().dialog.getWindow();
                    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getInstance().dialog.show();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Splits ids into consecutive slices of batchSize, with a shorter final slice. Example: 120
     * ids with batch size 50 gives ceil(2.4) = 3 slices, [0,50), [50,100) and [100,120). An empty
     * array gives no slices.
     */
    private static ArrayList<String[]> splitFids(String[] fids, int batchSize) {
        ArrayList<String[]> array = new ArrayList<String[]>();
        int batchesSize = (int) Math.ceil((double) fids.length / batchSize);
        for (int i = 0; i < batchesSize; i++) {
            int start = i * batchSize;
            int end = (1 + i) * batchSize;
            if (end > fids.length) end = fids.length;
            array.add((String[]) Arrays.copyOfRange(fids, start, end, String[].class));
        }
        return array;
    }

    /**
     * Needs a live Activity, network and a current token, or it returns silently. Ids are grouped
     * 50 per dialog, each group comma-joined into "to". With null or no ids the list stays empty,
     * and the dialog step just logs that it has finished.
     */
    public static void facebookInviteFriends(final String[] fids, final String message) {

        if (getInstance().getContext() == null)
            return;

        if (!Utils.isNetworkAvailable()) {
            return;
        }

        if (!isFacebookConnected()) {
            return;
        }

        try {
            getInstance().getContext().runOnUiThread(new Runnable() {
                public void run() {

                    Bundle params = new Bundle();
                    params.putString("message", message);

                    Logger.e(TAG, "FacebookAPI facebookInviteFriends message: " + message);
                    if (fids == null)
                        Logger.e(TAG, "FacebookAPI facebookInviteFriends fids: null");
                    else
                        Logger.e(TAG, "FacebookAPI facebookInviteFriends fids count: " + fids.length);

                        ArrayList<Bundle> paramsList = new ArrayList<Bundle>();

                    if (fids != null && fids.length > 0) {
                        ArrayList<String[]> fids_batches = splitFids(fids, 50);

                        for (String[] items : fids_batches) {
                            // Each chunk gets its own copy of the message bundle, so setting "to"
                            // on one does not change the others.
                            Bundle bundle = (Bundle) params.clone();
                            bundle.putString("to", TextUtils.join(",", items));

                            paramsList.add(bundle);
                            Logger.e(TAG, "FacebookAPI facebookInviteFriends to: " + TextUtils.join(",", items));
                        }

                        Logger.e(TAG, "FacebookAPI facebookInviteFriends total chunks: " + paramsList.size());
                    }

                    try {
                        showDialogWithoutNotificationBar("apprequests", paramsList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the game the invitable-friends load has ended with zero entries, using the end status,
     * so the game can stop waiting.
     */
    private static void errorInvitableFriendsResult()
    {
        final Bundle bundleEnd = new Bundle();
        bundleEnd.putInt("_facebookUserFriendsCount",0);
        bundleEnd.putInt("receivingStatus", FRIENDS_RECEIVING_END);
        GameEventHandler.getInstance().postEvent(Event_FacebookUserInvitableFriendsInfo, bundleEnd);
    }

    /**
     * Values of "receivingStatus" in friend chunk events: 1 marks a chunk with more to follow, and
     * 2 marks the last chunk or an empty or failed result.
     */
    public static final int FRIENDS_RECEIVING_DEFAULT = 0;
    public static final int FRIENDS_RECEIVING = 1;
    public static final int FRIENDS_RECEIVING_END = 2;

    /**
     * Returns true once the request is scheduled on the UI thread; the data arrives later as chunk
     * events. It asks for id, name and picture with a limit of 1000 and reads only that single
     * response page. An early false means no Activity, no network or no token.
     */
    public static boolean getInvitableFriends() {
        Logger.e(TAG, "FacebookAPI getInvitableFriends start");

        if (getInstance().getContext() == null)
            return false;

        Logger.e(TAG, "FacebookAPI getInvitableFriends Context available");

        if (!Utils.isNetworkAvailable())
             return false;

        Logger.e(TAG, "FacebookAPI getInvitableFriends internet available");

        if (!isFacebookConnected())
            return false;

        Logger.e(TAG, "FacebookAPI getInvitableFriends facebook connected");
        try {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken == null) return false;

            final GraphRequest request = GraphRequest.newGraphPathRequest( accessToken, "/me/invitable_friends", new GraphRequest.Callback() {
                public void onCompleted(GraphResponse graphResponse) {
                    try {
                        Logger.e(TAG, "FacebookAPI getInvitableFriends /me/invitable_friends completed");

                        // Missing response, missing "data" or an empty array all end with a single
                        // zero-count end event.
                        if (graphResponse == null || graphResponse.getRawResponse() == null) {
                            errorInvitableFriendsResult();
                            return;
                        }
                        Logger.e(TAG, "FacebookAPI getInvitableFriends response = " + graphResponse);

                        JSONObject userJSONObject = new JSONObject(graphResponse.getRawResponse());
                        Logger.e(TAG, "FacebookAPI getInvitableFriends response jsonObject = " + userJSONObject);
                        if (!userJSONObject.has("data")) {
                            errorInvitableFriendsResult();
                            return;
                        }
                        Logger.e(TAG, "FacebookAPI getInvitableFriends response data available");

                        JSONArray userJSONArray = userJSONObject.getJSONArray("data");
                        if (userJSONArray == null || userJSONArray.length() <= 0) {
                            errorInvitableFriendsResult();
                            return;
                        }


                        // Ceiling division by 50. Example: 120 friends gives 2 + 1 = 3 chunks of
                        // 50, 50 and 20 (120 - 100); exactly 100 gives 2 chunks of 50.
                        int chunksCount = userJSONArray.length() / 50;
                        chunksCount += (userJSONArray.length() % 50 == 0 ? 0 : 1);
                        for (int i = 0; i < chunksCount; i++) {
                            Bundle bundleStart = new Bundle();

                            int receivingItemCount = 50;
                            if (chunksCount - 1 == i) receivingItemCount = userJSONArray.length() - (50 * i);

                            bundleStart.putInt("_facebookUserFriendsCount", receivingItemCount);
                            int start = 50 * i;
                            int count = 0;

                            // Keys are indexed from 0 within each chunk, not across the whole
                            // list, so the game combines chunks in arrival order until the end
                            // status.
                            for (int j = start; j < start + receivingItemCount; j++) {
                                JSONObject currentJSONObject = userJSONArray.getJSONObject(j);
                                String uid = currentJSONObject.getString("id");
                                String name = currentJSONObject.getString("name");
                                String pictureUrl = "";
                                // A friend without a readable picture URL is still sent, with an
                                // empty URL.
                                try {
                                    JSONObject pictureJSONObject = currentJSONObject.getJSONObject("picture");
                                    JSONObject dataJSONObject = pictureJSONObject.getJSONObject("data");
                                    pictureUrl = dataJSONObject.getString("url");
                                    Logger.d("FBConnect", "FBConnect getInvitableFriends response pictureUrl: " + pictureUrl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } catch (Error er) {
                                    er.printStackTrace();
                                }

                                bundleStart.putString(String.format("%d_facebookUserId", count), uid);
                                bundleStart.putString(String.format("%d_facebookUserName", count), name);
                                bundleStart.putString(String.format("%d_facebookUserPictureUrl", count), pictureUrl);
                                count++;
                            }
                            int receivingStatus = i == chunksCount - 1 ? FRIENDS_RECEIVING_END : FRIENDS_RECEIVING;
                            bundleStart.putInt("receivingStatus", receivingStatus);
                            Logger.e(TAG, "FacebookAPI post Event_FacebookUserInvitableFriendsInfo receivingStatus=" + receivingStatus);
                            GameEventHandler.getInstance().postEvent(Event_FacebookUserInvitableFriendsInfo, bundleStart);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            Logger.e(TAG, "FacebookAPI getInvitableFriends session opened");

            try {
                Logger.e(TAG, "FacebookAPI getInvitableFriends RequestAsyncTask create");

                getInstance().getContext().runOnUiThread(new Runnable() {
                    public void run() {
                        Logger.e(TAG, "FacebookAPI getInvitableFriends RequestAsyncTask execute");

                        Bundle params = new Bundle();
                        params.putString("fields", "id, name, picture");
                        params.putString("limit", "1000");
                        request.setParameters(params);
                        request.executeAsync();
                    }
                });

                return true;
            } catch(Exception e) {
                e.printStackTrace();
            }

        }
        catch (Exception e) { e.printStackTrace(); }

        return false;
    }


    /**
     * Takes a comma-separated id list and sends one GET per id in a single batch. Each successful
     * response with an id posts its own UsersInfo event, with the name defaulting to an empty
     * string; responses without an id or JSON are skipped. Ids are used as split, without
     * trimming.
     */
    public static void getRequestUsersInfo(String usersIds) {

        if (getInstance().getContext() == null)
            return;

        if (!Utils.isNetworkAvailable()) {
            Logger.d(TAG, "FBConnect getRequestUsersInfo Network not Available");
            return;
        }

        if (!isFacebookConnected()) {
            Logger.d(TAG, "FBConnect getRequestUsersInfo Facebook not Connected");
            return ;
        }

        if (TextUtils.isEmpty(usersIds)) {
            Logger.d(TAG, "FBConnect getRequestUsersInfo usersIds is empty");
            return ;
        }

        try {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken == null) {
                return;
            }

            Logger.d(TAG, "FBConnect getRequestUsersInfo usersIds: " + usersIds);

            // Input made only of commas, such as ",", splits to an empty array and is rejected
            // here; "1,2" yields two requests.
            String[] requestIds = usersIds.split(",");
            if (requestIds.length == 0) {
                Logger.d(TAG, "FBConnect getRequestUsersInfo requestIds is 0");
                return ;
            }

            final GraphRequestBatch requestBatch = new GraphRequestBatch();
            for (String id : requestIds) {
                GraphRequest getUserRequest = new GraphRequest(
                        accessToken,
                        id,
                        null,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                if (response == null) {
                                    return;
                                }
                                try {
                                    JSONObject jsonObject = response.getJSONObject();
                                    if (jsonObject == null) {
                                        return;
                                    }
                                    Logger.d(TAG, "FBConnect getRequestUsersInfo response: " + response.getJSONObject());
                                    String id = null;
                                    String name = null;
                                    if (jsonObject.has("id")) {
                                        id = jsonObject.optString("id");
                                    }
                                    if (TextUtils.isEmpty(id)) {
                                        return;
                                    }
                                    if (jsonObject.has("name")) {
                                        name = jsonObject.optString("name");
                                    }
                                    if (TextUtils.isEmpty(name)) {
                                        name = "";
                                    }
                                    Logger.d(TAG, "FBConnect getRequestUsersInfo requestIds id: " + id);
                                    Logger.d(TAG, "FBConnect getRequestUsersInfo requestIds name: " + name);
                                    final Bundle userBundle = new Bundle();
                                    userBundle.putString("facebookUserId", id);
                                    userBundle.putString("facebookUserName", name);
                                    GameEventHandler.getInstance().postEvent(Event_FacebookUsersInfo, userBundle);
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                );
                requestBatch.add(getUserRequest);
            }

            try {
                getInstance().getContext().runOnUiThread(new Runnable() {
                    public void run() {
                        requestBatch.executeAsync();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Unlike the invitable-friends variant, this zero-count event carries no "receivingStatus"
     * entry.
     */
    private static void errorFriendsResult()
    {
        final Bundle bundleEnd = new Bundle();
        bundleEnd.putInt("_facebookUserFriendsCount",0);
        GameEventHandler.getInstance().postEvent(Event_FacebookUserFriendsInfo, bundleEnd);
    }

    /**
     * The limit is sent as the request's "limit" parameter. Chunking and key naming match
     * getInvitableFriends but without picture URLs. An empty or missing user list gives one
     * zero-count event, and true means only that the request was scheduled.
     */
    public static boolean getFriends(int limit) {
        Logger.e(TAG, "FacebookAPI getFriends run");

        if (getInstance().getContext() == null)
            return false;

        Logger.e(TAG, "FacebookAPI getFriends context available");

        if (!Utils.isNetworkAvailable())
            return false;

        Logger.e(TAG, "FacebookAPI getFriends internet available");

        if (!isFacebookConnected())
            return false;

        Logger.e(TAG, "FacebookAPI getFriends facebook connected");

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken == null) {
            return false;
        }
        final GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {
                @Override
               public void onCompleted(JSONArray users, GraphResponse graphResponse){
                    Logger.e(TAG, "FacebookAPI getFriends newMyFriendsRequest Completed");
                    try {
                        if (users == null || users.length() <= 0) {
                            errorFriendsResult();
                            return;
                        }
                        Logger.e(TAG, "FacebookAPI getFriends newMyFriendsRequest users=" + users);
                        Logger.e(TAG, "FacebookAPI getFriends newMyFriendsRequest users size = " + users.length());

                        int friendsItemCount = 50;
                        int fullItemCount = users.length();
                        int fullCount = users.length() / friendsItemCount;
                        fullCount += (fullItemCount % friendsItemCount == 0 ? 0 : 1);
                        for (int i = 0; i < fullCount; i++) {
                            Bundle bundleStart = new Bundle();

                            int receivingItemCount = friendsItemCount;
                            // Example: 75 friends gives 2 chunks, and the last one holds 75 - 50 =
                            // 25 entries.
                            if (fullCount - 1 == i) {
                               receivingItemCount = fullItemCount - (friendsItemCount * i);
                            }

                            bundleStart.putInt("_facebookUserFriendsCount", receivingItemCount);
                            int start = friendsItemCount * i;
                            int itemIndex = 0;

                            for (int j = start; j < start + receivingItemCount; j++) {
                                JSONObject currentJSONObject = users.getJSONObject(j);
                                bundleStart.putString(String.format("%d_facebookUserId", itemIndex), currentJSONObject.optString("id"));
                                bundleStart.putString(String.format("%d_facebookUserName", itemIndex), currentJSONObject.optString("name"));
                                itemIndex++;
                            }
                            int receivingStatus =  i == fullCount - 1 ? FRIENDS_RECEIVING_END : FRIENDS_RECEIVING;
                            bundleStart.putInt("receivingStatus", receivingStatus);
                            Logger.e(TAG, "FacebookAPI post Event_FacebookUserFriendsInfo index=" + itemIndex);
                            GameEventHandler.getInstance().postEvent(Event_FacebookUserFriendsInfo, bundleStart);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

        try {
            getInstance().getContext().runOnUiThread(new Runnable() {
                public void run() {
                     Bundle params = new Bundle();
                    params.putString("fields", "id, name");
                    params.putString("limit", Integer.toString(limit));
                    request.setParameters(params);
                    request.executeAsync();
                }
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }


        return false;
    }

    /**
     * Each send method returns silently when no logger can be created because no live Activity is
     * held.
     */
    public static void sendEventAchieveLevel(int level ) {
        if(getInstance().getLogger() == null) return;
        Bundle newParameters = new Bundle();
        newParameters.putInt("fb_level", level);
        getInstance().getLogger().logEvent("fb_mobile_level_achieved", newParameters);
    }

    public static void sendEventCompleteTutorial( ) {
        if(getInstance().getLogger() == null) return;

        getInstance().getLogger().logEvent("fb_mobile_tutorial_completion");
    }

    public static void sendEventPurchased(int valueToSum, String currency, String product ) {
        if(getInstance().getLogger() == null) return;
        // The amount is taken in hundredths: 499 is logged as 4.99 in the given currency. An
        // unknown currency code makes Currency.getInstance throw, and this method does not catch
        // it.
        getInstance().getLogger().logPurchase(BigDecimal.valueOf(valueToSum / 100.0), Currency.getInstance(currency));
    }

    /**
     * Reports whether a permission request is pending, not whether the friends permission was
     * granted; use permissionIsAvailable for that.
     */
    public static boolean isFriendsPermission() {
        return mIsRequestPermission;
    }
    /**
     * Makes no request: with a token it returns the granted permissions (null if none), and
     * without a token it returns the configured publish permission list.
     */
    public static String[] requestPermissions() {

        String[] permsArray = null;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {

            Set<String> permissions = accessToken.getPermissions();
            if (permissions.size() > 0) {

                permsArray = permissions.toArray(new String[permissions.size()]);
            }
        }
        else if (PERMISSIONS.size() > 0) {
            permsArray = PERMISSIONS.toArray(new String[PERMISSIONS.size()]);
        }

        if (permsArray != null) {
            for (String perm : permsArray) {
                Logger.e(TAG, "Facebook permsArray: " + perm);
            }
        }

        return permsArray;
    }

    /**
     * False for an empty name or no current token; otherwise checks the token's granted set.
     */
    public static boolean permissionIsAvailable(final String permission) {
        if(TextUtils.isEmpty(permission)) return false;
        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
        if(currentAccessToken != null)
            return currentAccessToken.getPermissions().contains(permission);
        return false;
    }

    /**
     * Asks for the friends list permission through a read-permission login.
     */
    public static void requestUserFriendsPermission() {
        getInstance().requestNewPermissions(PERMISSION_USER_FRIENDS);
    }

    public void requestNewPermissions(String permission) {
        List<String> permissions = new ArrayList<>();
        permissions.add(permission);
        requestNewPermissions(permissions);

    }

    /**
     * Sets the flag before starting the login, so the Connected event from its success carries
     * "_perms" true. An empty or null list does nothing, and a missing Activity reference throws
     * inside the try and is only logged.
     */
    public void requestNewPermissions(List<String> permissions) {
        if(permissions ==  null || permissions.size() == 0)
            return;
        mIsRequestPermission = true;
        try {
            LoginManager.getInstance().logInWithReadPermissions(m_Activity.get(), permissions);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
