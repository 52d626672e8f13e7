/*
 * Bridges the game's native social layer to the Facebook Android SDK. It implements the FbBase
 * methods that native code calls, runs logins, Graph API reads and posts, and passes results back
 * through FbBase's on... methods, with 0 for success and 1 for failure. Work that needs an
 * Activity is handed to the application's foreground action queue. The CallbackManager built in
 * the constructor receives activity results through a registered listener, which lets login flows
 * finish. Every post is first put in FbPostsQueue, then either flushed at once or held until a
 * publish-permission login succeeds and flushes it.
 */
package com.elravo.thetribezcastlez.fb;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.renrolin.billing.utils.Logger;
import com.renrolin.javaengine.Utils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Profile;
import com.elravo.thetribezcastlez.R;
import com.elravo.thetribezcastlez.TheTribezActivity;
import com.elravo.thetribezcastlez.TheTribezApplication;
import com.elravo.thetribezcastlez.stats.GIStatistics;
import com.elravo.thetribezcastlez.swig.ArraySocialUserData;
import com.elravo.thetribezcastlez.swig.ArrayString;
import com.elravo.thetribezcastlez.swig.FbBase;
import com.elravo.thetribezcastlez.swig.SocialUserData;
import com.elravo.thetribezcastlez.util.ActivityListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FbImpl extends FbBase
{
    /**
     * Namespace prefix of Open Graph action paths: postOpenGraph posts to me/<namespace>:<action>.
     */
    public static final String OPENGRAPH_NAMESPACE = "tribez-castlez";
    /**
     * Given to the SDK as the application id in the constructor, and sent as the app_id parameter
     * on feed and Open Graph posts.
     */
    public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
    /**
     * Sent as the limit parameter of both friends requests; no further pages are requested here.
     */
    public static final int FRIENDS_REQUEST_LIMIT = 500;
    /**
     * Base of the object URL built in postOpenGraph; the encoded object parameters are appended
     * after a '?'.
     */
    public static final String OPENGRAPH_POST_URL = "http://opengraph.example/fbogcastlez.php";

    private static final String TAG = "FbImplAndroid";

    /**
     * Assigned in setNativeImpl, not in the constructor, so getInstance returns null until that
     * call has run.
     */
    private static FbImpl instance;

    private final TheTribezApplication app;
    private final CallbackManager callbackManager;
    private final FbLoginHelper loginHelper;
    private final FbEventsLogger eventsLogger;
    private final FbPostsQueue postsQueue;
    private final FbInviteDialog inviteDialog;
    private final FbProfileTracker profileTracker;

    /**
     * Registered with TheTribezActivity in the constructor. Its one working hook forwards activity
     * results to the SDK callback manager, which is how login dialogs started through
     * FbLoginHelper deliver their outcome.
     */
    private final ActivityListener activityListener = new ActivityListener<TheTribezActivity>()
    {
        @Override public void onResume(TheTribezActivity object) {}
        @Override public void onStop(TheTribezActivity object) {}

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    };

    public static FbImpl getInstance()
    {
        return instance;
    }

    public CallbackManager getCallbackManager()
    {
        return callbackManager;
    }

    /**
     * The SDK application id and name are set before the CallbackManager and helpers are created,
     * so everything built afterwards sees them. The app name is applied only when the resource
     * string is non-empty.
     */
    public FbImpl(TheTribezApplication application)
    {
        super();
        app = application;

        FacebookSdk.setApplicationId(APP_ID);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);

        String appName = application.getResources().getString(R.string.app_name);
        if (appName != null && !appName.isEmpty())
        {
            FacebookSdk.setApplicationName(appName);
        }

        // One callback manager is shared by the login helper and the activity-result listener;
        // both must hold the same instance for login results to arrive.
        callbackManager = CallbackManager.Factory.create();

        loginHelper     = new FbLoginHelper(callbackManager);
        eventsLogger    = new FbEventsLogger(application);
        postsQueue      = new FbPostsQueue(application, this);
        inviteDialog    = new FbInviteDialog(application, this);
        profileTracker  = new FbProfileTracker();

        profileTracker.start();

        // Without this registration callbackManager never sees onActivityResult, and logins
        // started from this class cannot complete.
        TheTribezActivity.addListener(new TheTribezActivity.ListenerRef(activityListener));
    }

    @Override
    public void setNativeImpl()
    {
        // The static instance is assigned before super.setNativeImpl, so getInstance already
        // returns this object while the native binding is being set up.
        instance = this;

        super.setNativeImpl();
    }

    /**
     * Logs the user into a Facebook session.
     *
     */
    @Override
    public void authenticate()
    {
        Log.i(TAG, "authenticate()");

        // Login needs an Activity, so the work is queued as a foreground action and reads
        // app.getForegroundActivity when it runs, not when authenticate is called. Error and
        // cancel are both reported to native code as a disconnect.
        app.addForegroundAction(new Runnable()
        {
            @Override
            public void run()
            {
                loginHelper.login(app.getForegroundActivity(), new FbLoginHelper.Callback()
                {
                    @Override
                    public void onSuccess()
                    {
                        onConnected();
                    }

                    @Override
                    public void onError(FacebookException error)
                    {
                        onDisconnected();
                    }

                    @Override
                    public void onCancel()
                    {
                        onDisconnected();
                    }
                });
            }
        });
    }

    @Override
    public void logout()
    {
        Log.i(TAG, "logout()");

        // Native code is told of the disconnect right after the helper logs out, without waiting
        // on any SDK callback.
        loginHelper.logout();

        onDisconnected();
    }

    @Override
    public boolean isConnected()
    {
        Log.i(TAG, "isConnected()");

        // Answered by the login helper alone; granted permissions are checked separately through
        // havePermission.
        return loginHelper.isLoggedIn();
    }

    @Override
    public void requestPermissions()
    {
        Log.i(TAG, "requestPermissions()");
    }

    /**
     * Logs the user into a Facebook session with publish permissions.
     *
     */
    @Override
    public void requestPublishPermission()
    {
        Log.i(TAG, "requestPublishPermission()");

        // Same foreground pattern as authenticate. Only success is handled: it reports the session
        // connected, tells native code, then flushes the posts queue. That flush is what finally
        // sends posts queued by postOpenGraph, publishFeed, shareLink or publishPicture while the
        // permission was missing.
        app.addForegroundAction(new Runnable()
        {
            @Override
            public void run()
            {
                loginHelper.loginForPublish(app.getForegroundActivity(), new FbLoginHelper.Callback()
                {
                    @Override
                    public void onSuccess()
                    {
                        onConnected();
                        onPublishPermissionRequested();
                        sendPosts();
                    }
                });
            }
        });
    }

    /**
     * Logs the user into a Facebook session with user_friends permission.
     *
     */
    @Override
    public void requestUserFriendsPermission()
    {
        Log.i(TAG, "requestUserFriendsPermission()");

        // On success the session is reported connected and native code is told the friends
        // permission was requested; invites built before the prompt are not resent from here.
        app.addForegroundAction(new Runnable()
        {
            @Override
            public void run()
            {
                loginHelper.loginForFriends(app.getForegroundActivity(), new FbLoginHelper.Callback()
                {
                    @Override
                    public void onSuccess()
                    {
                        onConnected();
                        onUserFriendsPermissionRequested();
                    }
                });
            }
        });
    }

    @Override
    public void requestUserInfo()
    {
        Log.i(TAG, "requestUserInfo()");

        // Defaults are empty strings with error 1. Error becomes 0 only when both a current
        // profile and a current access token exist. A profile without a token still passes its id
        // and name, but with error 1.
        String fbId = "";
        String userName = "";
        String fbToken = "";
        int error = 1;

        Profile profile = Profile.getCurrentProfile();
        if (profile != null)
        {
            fbId = profile.getId();
            userName = profile.getName();

            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null)
            {
                fbToken = accessToken.getToken();
                error = 0;
            }
        }

        onUserInfoRequested(error, fbId, userName, fbToken);
    }

    @Override
    public void requestFriends()
    {
        Log.i(TAG, "requestFriends()");

        // Without a token the native side still gets a callback, with error 1 and an empty list,
        // so it does not wait on a request that was never made.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null)
        {
            Log.e(TAG, "requestFriends: access token is null");
            onFriendsRequested(null);

            return;
        }

        // Built here but executed later on the foreground queue. The callback converts the JSON
        // array and reports null, which becomes error 1, if the array is missing or any entry is
        // malformed.
        final GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback()
        {
            @Override
            public void onCompleted(JSONArray jsonArray, GraphResponse graphResponse)
            {
                List<FbUser> friends = jsonFriendsToList(jsonArray);
                if (friends == null)
                {
                    Log.e(TAG, "requestFriends failed");
                    onFriendsRequested(null);
                }
                else
                {
                    Log.e(TAG, String.format("requestFriends: got %d friends", friends.size()));
                    onFriendsRequested(friends);
                }
            }
        });

        // Asks for id, name and picture, the three fields jsonFriendsToList reads; without picture
        // every entry would fail conversion and the whole result would be null.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id, name, picture");
        parameters.putString("limit", Integer.toString(FRIENDS_REQUEST_LIMIT));
        request.setParameters(parameters);

        app.addForegroundAction(new Runnable()
        {
            @Override
            public void run()
            {
                request.executeAsync();
            }
        });
    }

    @Override
    public void requestInvitableFriends()
    {
        Log.i(TAG, "requestInvitableFriends()");

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null)
        {
            Log.e(TAG, "requestFriendsInvitable: access token is null");
            onInvitableFriendsRequested(null);

            return;
        }

        // Unlike requestFriends, this callback parses the raw response text itself, takes its data
        // array and converts that. Any JSON or other exception thrown inside the callback is
        // reported as error 1 with an empty list.
        final GraphRequest request = GraphRequest.newGraphPathRequest(
                accessToken, "/me/invitable_friends", new GraphRequest.Callback()
        {
            @Override
            public void onCompleted(GraphResponse graphResponse)
            {
                try
                {
                    JSONObject jsonResponse = new JSONObject(graphResponse.getRawResponse());
                    if (graphResponse == null)
                    {
                        Log.e(TAG, "requestInvitableFriends failed: graph response is null");
                    }

                    JSONArray jsonArray = jsonResponse.getJSONArray("data");
                    List<FbUser> friends = jsonFriendsToList(jsonArray);
                    if (friends == null)
                    {
                        Log.e(TAG, "requestInvitableFriends failed");
                        onInvitableFriendsRequested(null);
                    }
                    else
                    {
                        Log.e(TAG, String.format("requestInvitableFriends: got %d friends", friends.size()));
                        onInvitableFriendsRequested(friends);
                    }
                }
                catch (JSONException e)
                {
                    Log.e(TAG, "requestInvitableFriends failed: json exception");
                    e.printStackTrace();

                    onInvitableFriendsRequested(null);
                }
                catch (Exception e)
                {
                    Log.e(TAG, "requestInvitableFriends failed: exception");
                    e.printStackTrace();

                    onInvitableFriendsRequested(null);
                }
            }
        });

        // Same fields and limit as requestFriends, for the same conversion.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id, name, picture");
        parameters.putString("limit", Integer.toString(FRIENDS_REQUEST_LIMIT));
        request.setParameters(parameters);

        app.addForegroundAction(new Runnable()
        {
            @Override
            public void run()
            {
                request.executeAsync();
            }
        });
    }

    @Override
    public boolean isFriendsAvaliable()
    {
        // Both permission checks read the current token's granted permissions and return false
        // when no token exists.
        boolean avaliable = havePermission("user_friends");

        Log.i(TAG, "isFriendsAvaliable: " + avaliable);
        return avaliable;
    }

    @Override
    public boolean isPublishAvailable()
    {
        boolean avaliable = havePermission("publish_actions");

        Log.i(TAG, "isPublishAvaliable: " + avaliable);
        return avaliable;
    }

    /**
     * Queues an Open Graph action post for the game.
     * Requests publish permissions if they are missing.
     *
     */
    @Override
    public void postOpenGraph(String action,
                              String type,
                              String iconFile,
                              String title,
                              String caption,
                              boolean explicitlyShared,
                              String tags,
                              String link)
    {
        Logger.i(TAG, "postOpenGraph() explicit_sharing " + explicitlyShared + ", tags " + tags);

        // Object parameters: type always, and image falling back to Default when iconFile is
        // empty. Title, description and link are added only when non-empty. All string arguments
        // must be non-null, because isEmpty is called on each.
        Bundle parameters = new Bundle();
        parameters.putString("type", type);
        parameters.putString("image", iconFile.isEmpty() ? "Default" : iconFile);

        if (!title.isEmpty())
            parameters.putString("title", title);

        if (!caption.isEmpty())
            parameters.putString("description", caption);

        if (!link.isEmpty())
            parameters.putString("link", link);

        // Example: with type castle and empty icon, title, caption and link, the request is the
        // base URL, a '?', then the output of Utils.encodeUrl for the type and image pairs. This
        // URL is the object that the action refers to.
        String request = OPENGRAPH_POST_URL + '?' + Utils.encodeUrl(parameters);

        FbPostData postData = new FbPostData();

        // These parameters go to the Graph API action post itself, not into the object URL built
        // above.
        postData.parameters.putString("app_id", APP_ID);

        if (explicitlyShared)
        {
            postData.parameters.putString("fb:explicitly_shared", "true");
            if (!tags.isEmpty())
            {
                // Tags are only sent when sharing is explicit. They go in as they are: the SDK
                // encodes request parameters itself.
                postData.parameters.putString("tags", tags);
            }
        }

        Log.i(TAG, "post opengraph link: " + request);

        // The object URL is sent under a parameter named after the type, and the path joins
        // namespace and action. For action build and type castle this gives parameter castle and
        // path me/tribez-castlez:build.
        postData.parameters.putString(type, request);
        postData.graphPath = "me/" + OPENGRAPH_NAMESPACE + ':' + action;
        postData.httpMethod = HttpMethod.POST;

        // Enqueued before the permission check so the post survives a permission prompt; the
        // prompt's success handler flushes the queue.
        enqueuePost(postData);

        if (!isPublishAvailable())
        {
            requestPublishPermission();
        }
        else
        {
            sendPosts();
        }

        // The statistics report is sent with the object URL whether the post goes out now or waits
        // for permission.
        GIStatistics.sendReportPostToSocial(request);
    }

    @Override
    public void publishFeed(String id,
                            String link,
                            String title,
                            String caption,
                            String description)
    {
        Log.i(TAG, "publishFeed()");

        // id, title and caption are not used. Only link and description reach the me/feed post,
        // with description sent as message.
        FbPostData postData = new FbPostData();

        postData.parameters.putString("app_id", APP_ID);
        postData.parameters.putString("link", link);
        postData.parameters.putString("message", description);

        postData.graphPath = "me/feed";
        postData.httpMethod = HttpMethod.POST;

        enqueuePost(postData);

        if (!isPublishAvailable())
        {
            requestPublishPermission();
        }
        else
        {
            sendPosts();
        }
    }

    @Override
    public void openPost(String link)
    {
        Logger.e(TAG, "sendPosts ShowDialog facebook link: " + link);

        try
        {
            openUrl(link);
        }
        catch (Exception e)
        {
            openUrl(link);
        }
    }

    /**
     * Opens the URL with an ACTION_VIEW intent started from the foreground activity. Any Error or
     * Exception, such as a null foreground activity or no app able to handle the intent, is
     * printed and swallowed, so callers get no sign of failure.
     */
    public void openUrl(String url)
    {
        try
        {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            app.getForegroundActivity().startActivity(browserIntent);
        }
        catch (Error e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void shareLink(String link)
    {
        Log.i(TAG, String.format("shareLink(%s)", link));

        FbPostData postData = new FbPostData();
        // Marked for background sharing and given only a link. No graph path or method is set, so
        // how it is sent is left to FbPostsQueue.
        postData.isShareInBackground = true;
        postData.parameters.putString("link", link);

        enqueuePost(postData);

        if (!isPublishAvailable())
        {
            requestPublishPermission();
        }
        else
        {
            sendPosts();
        }
    }

    @Override
    public void inviteFriends(ArrayString friendsIds, String text)
    {
        // The native array is copied into a Java array; GetSize returns a long that is narrowed to
        // int.
        int friendsCount = (int)friendsIds.GetSize();
        Log.i(TAG, String.format("inviteFriends(): %d friends", friendsCount));

        String[] fids = new String[friendsCount];
        for (int i = 0; i < friendsCount; ++i)
        {
            fids[i] = friendsIds.get(i);
        }

        Bundle parameters = new Bundle();
        parameters.putString("message", text);

        // One request dialog per batch of friend ids
        final int maxFidCount = 50;

        ArrayList<Bundle> bundles = new ArrayList<>();
        // With no friends the bundle list stays empty, yet it is still passed to the invite dialog
        // when the friends permission is present.
        if (friendsCount > 0)
        {
            // Example: 120 ids give batches of 50, 50 and 20, so three dialogs. Each batch gets
            // its own clone of the message bundle, so the to values don't overwrite each other.
            ArrayList<String[]> fidsBatched = splitFids(fids, maxFidCount);

            for (String[] arr : fidsBatched)
            {
                final Bundle bundle = (Bundle) parameters.clone();
                final String join = TextUtils.join(",", arr);

                bundle.putString("to", join);
                bundles.add(bundle);
            }
        }

        // When the friends permission is missing, only the permission prompt runs and the batches
        // built above are dropped, so the caller has to invite again after the prompt.
        if (!isFriendsAvaliable())
        {
            requestUserFriendsPermission();
        }
        else
        {
            inviteDialog.showMultipleDialogs("apprequests", bundles, new FbInviteDialog.Callback()
            {
                @Override
                public void onComplete(List<String> sent)
                {
                    // Only the ids in sent, as FbInviteDialog reports them, reach onInviteSent,
                    // copied in order into a native string array.
                    Log.i(TAG, String.format("sent invited to %d friends", sent.size()));

                    ArrayString acceptedFids = new ArrayString();
                    for (int i = 0; i < sent.size(); ++i)
                    {
                        acceptedFids.Append(sent.get(i));
                    }

                    onInviteSent(acceptedFids);
                }
            });
        }
    }

    @Override
    public void requestUsersInfo(String userIds)
    {
        // userIds is a comma-separated list of ids. An empty string, a missing token or a split
        // with no elements all return without any callback to native code.
        if (userIds.isEmpty())
        {
            Log.d(TAG, "requestUsersInfo userIds is empty");
            return;
        }

        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (null == accessToken)
        {
            return;
        }

        Log.d(TAG, "requestUsersInfo userIds: " + userIds);
        final String[] requestIds = userIds.split(",");
        if (requestIds.length == 0)
        {
            Log.d(TAG, "requestUsersInfo requestIds is 0");
            return;
        }

        // All ids go into one batch, executed on the foreground queue. Each response carrying a
        // JSON object becomes a one-user list reported on its own, so two ids give up to two
        // onUsersInfoRequested calls, each with an empty picture URL. Null responses produce no
        // callback.
        final GraphRequestBatch graphRequestBatch = new GraphRequestBatch();

        for (String requestId : requestIds)
        {
            // Each id is used directly as the Graph path of a GET request with no parameters.
            graphRequestBatch.add(new GraphRequest(accessToken, requestId, null, HttpMethod.GET, new GraphRequest.Callback()
            {
                @Override
                public void onCompleted(GraphResponse graphResponse)
                {
                    if (null == graphResponse)
                    {
                        return;
                    }
                    final JSONObject response = graphResponse.getJSONObject();
                    if (null == response)
                    {
                        Log.d(TAG, "requestUsersInfo response: " + graphResponse.getJSONObject());
                        return;
                    }
                    final FbUser user = new FbUser(response.optString("id"), response.optString("name"), "");
                    final List<FbUser> friends = new ArrayList<>();
                    friends.add(user);
                    onUserInfoRequested(friends);
                }
            }));
        }

        app.addForegroundAction(new Runnable()
        {
            @Override
            public void run()
            {
                graphRequestBatch.executeAsync();
            }
        });
    }

    /**
     * Makes a request to post an image to the currently authenticated user's photos.
     *
     * @param localFile
     *            local file url of the image to post.
     * @param text
     *            message text; only logged.
     */
    public void publishPicture(String localFile, String text)
    {
        Log.i(TAG, String.format("publishPicture(%s, %s)", localFile, text));

        // Null or empty paths return at once. A file that does not exist or cannot be read leaves
        // data null and also returns, with no post and nothing reported.
        if (localFile == null || localFile.isEmpty())
            return;

        byte[] data = null;

        File imageFile = new File(localFile);
        try
        {
            if (imageFile.exists())
            {
                data = Utils.readFileToByteArray(imageFile);
            }
        }
        catch (IOException e)
        {
            Log.i(TAG, "unable to open " + localFile);
            e.printStackTrace();
        }

        if (null == data)
            return;

        FbPostData postData = new FbPostData();
        // The raw file bytes are sent under picture to me/photos; the text argument is not sent.
        postData.parameters.putByteArray("picture", data);
        postData.graphPath = "me/photos";
        postData.httpMethod = HttpMethod.POST;

        enqueuePost(postData);

        if (!isPublishAvailable())
        {
            requestPublishPermission();
        }
        else
        {
            sendPosts();
        }
    }

    /**
     * Every post method in this class goes through here and then sendPosts, so the queue is where
     * posts wait until publish permission exists.
     */
    public void enqueuePost(FbPostData postData)
    {
        postsQueue.add(postData);
    }

    public void sendPosts()
    {
        postsQueue.sendPosts();
    }

    private boolean havePermission(String kind)
    {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // contains checks for the exact permission name in the token's granted set.
        return accessToken != null && accessToken.getPermissions().contains(kind);
    }

    /**
     * Null means failure: error 1 with an empty native array. Otherwise error 0 with the converted
     * list. The two sibling methods below apply the same rule to their own native callbacks.
     */
    private void onFriendsRequested(List<FbUser> friends)
    {
        if (friends == null)
        {
            onFriendsRequested(1, new ArraySocialUserData());
        }
        else
        {
            onFriendsRequested(0, friendsListToNative(friends));
        }
    }

    /**
     * Reports through onUsersInfoRequested, with an s, which is separate from the four-argument
     * onUserInfoRequested used by requestUserInfo.
     */
    private void onUserInfoRequested(List<FbUser> friends)
    {
        if (friends == null)
        {
            onUsersInfoRequested(1, new ArraySocialUserData());
        }
        else
        {
            onUsersInfoRequested(0, friendsListToNative(friends));
        }
    }

    private void onInvitableFriendsRequested(List<FbUser> friends)
    {
        if (friends == null)
        {
            onInvitableFriendsRequested(1, new ArraySocialUserData());
        }
        else
        {
            onInvitableFriendsRequested(0, friendsListToNative(friends));
        }
    }

    /**
     * All or nothing: one non-object entry, or one entry without picture.data.url, makes the whole
     * result null. A missing id or name is read as an empty string through optString.
     */
    private List<FbUser> jsonFriendsToList(JSONArray jsonFriends)
    {
        if (jsonFriends == null)
        {
            return null;
        }

        int friendsCount = jsonFriends.length();
        List<FbUser> result = new ArrayList<>(friendsCount);

        for (int i = 0; i < friendsCount; ++i)
        {
            try
            {
                JSONObject graphFriend = jsonFriends.getJSONObject(i);

                String friendId = graphFriend.optString("id");
                String friendName = graphFriend.optString("name");
                String friendPicUrl = graphFriend.getJSONObject("picture").getJSONObject("data").getString("url");

                result.add(new FbUser(friendId, friendName, friendPicUrl));
            }
            catch (JSONException e)
            {
                Log.e(TAG, "requestFriends: json exception");
                e.printStackTrace();

                return null;
            }
        }

        return result;
    }

    private ArraySocialUserData friendsListToNative(List<FbUser> friends)
    {
        // Sized to the list up front, then filled in list order.
        ArraySocialUserData result = new ArraySocialUserData(friends.size());
        for (FbUser fbFriend : friends)
        {
            SocialUserData socialFriend = new SocialUserData();
            socialFriend.setId(fbFriend.id);
            socialFriend.setName(fbFriend.name);
            socialFriend.setPictureUrl(fbFriend.picUrl);
            result.Append(socialFriend);
        }

        return result;
    }

    /**
     * Holds one user between JSON parsing and native conversion; picUrl is empty for users built
     * in requestUsersInfo.
     */
    private static class FbUser
    {
        public String id;
        public String name;
        public String picUrl;

        public FbUser(String user_id, String user_name, String user_picture_url)
        {
            id = user_id;
            name = user_name;
            picUrl = user_picture_url;
        }
    }

    private static ArrayList<String[]> splitFids(String[] fids, int maxFidsCount)
    {
        ArrayList<String[]> batches = new ArrayList<>();
        // Ceiling division done in doubles; an empty fids array gives zero batches. Example: 101
        // ids at 50 per batch give ceil(2.02) = 3, and the last range, 100 to 101, is clipped to
        // the array length.
        int batchCount = (int)Math.ceil(fids.length / (double)maxFidsCount);
        for (int i = 0; i < batchCount; ++i)
        {
            int start = maxFidsCount * i;
            int end = start + maxFidsCount;
            if (end > fids.length)
                end = fids.length;

            String[] batch = Arrays.copyOfRange(fids, start, end, String[].class);
            batches.add(batch);
        }
        return batches;
    }

    @Override
    public void appInstall()
    {
        // Each analytics hook below maps one game milestone to a named app event, adding a Bundle
        // where the event carries values.
        eventsLogger.sendEvent("Install");
    }

    @Override
    public void appLaunch(int launchCount)
    {
        Bundle params = new Bundle();
        params.putInt("count", launchCount);

        eventsLogger.sendEvent("App_launch", params);
    }

    @Override
    public void levelUp(int currentLevel)
    {
        // Level ups go through the logger's own levelUp method, not sendEvent.
        eventsLogger.levelUp(currentLevel);
    }

    @Override
    public void fbPermissionsGranted()
    {
        eventsLogger.sendEvent("FB_permisions_granted");
    }

    @Override
    public void firstLoadingStart()
    {
        eventsLogger.sendEvent("First_loading_start");
    }

    @Override
    public void firstLoadingFinish()
    {
        eventsLogger.sendEvent("First_loading_finish");
    }

    @Override
    public void dbProfileCreated()
    {
        eventsLogger.sendEvent("DB_profile_created");
    }

    @Override
    public void introStarted()
    {
        // The three intro hooks share one event name and differ only in the type value: started,
        // skipped or finished.
        Bundle params = new Bundle();
        params.putString("type", "started");

        eventsLogger.sendEvent("Intro", params);
    }

    @Override
    public void introSkipped()
    {
        Bundle params = new Bundle();
        params.putString("type", "skipped");

        eventsLogger.sendEvent("Intro", params);
    }

    @Override
    public void introCompleted()
    {
        Bundle params = new Bundle();
        params.putString("type", "finished");

        eventsLogger.sendEvent("Intro", params);
    }

    @Override
    public void startLoading()
    {
        eventsLogger.sendEvent("Start_loading");
    }

    @Override
    public void finishLoading()
    {
        eventsLogger.sendEvent("Finish_loading");
    }

    @Override
    public void tutorialStarted()
    {
        eventsLogger.sendEvent("Tutorial_start");
    }

    @Override
    public void tutorialCompleted()
    {
        eventsLogger.sendEvent("Tutorial_finish");
    }

    @Override
    public void tutorialStep(int stepNumber)
    {
        Bundle params = new Bundle();
        params.putInt("step_number", stepNumber);

        eventsLogger.sendEvent("Tutorial", params);
    }

    @Override
    public void gameplayStarted()
    {
        eventsLogger.sendEvent("Start_game");
    }

    @Override
    public void lackResources(String json)
    {
        // json is an object mapping resource names to integer amounts. Key iteration order decides
        // which four keys get their own parameter; the values of all later keys are summed.
        if (json.isEmpty())
        {
            return;
        }

        Bundle bundle = new Bundle();

        JSONObject jsonObject;
        int count = 0;
        int othersCount = 0;
        try
        {
            jsonObject = new JSONObject(json);

            // Example: six keys with values 2, 3, 1, 5, 4, 1 in iteration order put the first four
            // as separate ints and give an others sum of 5. Count 6 is above 4, so that sum is
            // added.
            count = jsonObject.length();
            Iterator i = jsonObject.keys();
            int index = 1;
            while (i.hasNext())
            {
                String key = (String) i.next();
                int value = jsonObject.getInt(key);

                if (index <= 4)
                {
                    bundle.putInt(key, value);
                }
                else
                {
                    othersCount += value;
                }

                index++;
            }
        }
        catch (JSONException ex)
        {
            // If parsing fails, count stays 0 and the event is still sent with an empty bundle. A
            // non-integer value partway through keeps what was read so far, and the count check
            // still applies.
            ex.printStackTrace();
        }

        if (count > 4)
        {
            bundle.putInt("ect", othersCount);
        }

        eventsLogger.sendEvent("No_resources", bundle);
    }

    @Override
    public void bankSessionClosed(String action, boolean isClicked, String bankType)
    {
        Bundle bundle = new Bundle();

        bundle.putString("result", action);
        // App event parameters are strings or numbers: the SDK drops an event with a boolean.
        bundle.putString("inapp_clicks", Boolean.toString(isClicked));
        bundle.putString("bank_type", bankType);

        eventsLogger.sendEvent("Bank_hud", bundle);
    }

    @Override
    public void iapDialogClosed(String action, float amountSpent)
    {
        Bundle bundle = new Bundle();

        bundle.putString("result", action);
        // Number values are accepted as event parameters, so the float goes in as is, unlike the
        // boolean in bankSessionClosed.
        bundle.putFloat("amount", amountSpent);

        eventsLogger.sendEvent("Mini_bank_hud", bundle);
    }

    @Override
    public void assetsDownloadStarted(String packageType, int packageSize, String assetsType, String connection)
    {
        Bundle bundle = new Bundle();

        bundle.putString("type", packageType);
        bundle.putInt("size", packageSize);
        bundle.putString("assets_type", assetsType);
        bundle.putString("connection", connection);

        eventsLogger.sendEvent("Assets_download_start", bundle);
    }

    @Override
    public void assetsDownloadFinished(String packageType, int packageSize, int timeSpent, String assetsType, String connection)
    {
        Bundle bundle = new Bundle();

        // The finish event repeats the start event's fields and adds time_spent; size and time are
        // sent as ints.
        bundle.putString("type", packageType);
        bundle.putInt("size", packageSize);
        bundle.putInt("time_spent", timeSpent);
        bundle.putString("assets_type", assetsType);
        bundle.putString("connection", connection);

        eventsLogger.sendEvent("Assets_download_finish", bundle);
    }
}
