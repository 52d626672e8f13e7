/*
 * Handles Twitter sign-in, queued posting and auto-following through static state only.
 * twitterPublish and publishPicture add items to the shared posts queue. If credentials are
 * already stored, sendTweets drains the queue at once; otherwise Event_TwitterAuthotize is posted
 * unless a login is pending. authorize and auth run the SDK login, save the token to shared
 * preferences and then drain the queue. Each API call rebuilds a TwitterSession from the saved
 * preference values on a fresh client, and failure callbacks whose message mentions auth wipe the
 * stored credentials.
 */
package com.elravo.thetribezcastlez.twitter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renrolin.billing.utils.Logger;
import com.renrolin.javaengine.GameApplication;
import com.renrolin.javaengine.GameEventHandler;
import com.renrolin.javaengine.Utils;
import com.elravo.thetribezcastlez.stats.GIStatistics;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.User;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

import retrofit.mime.TypedFile;

public class TwitterUtils {

    public static final String Event_TwitterAuthotize = "TwitterAuthotize";
    public static final String Event_TwitterConnected = "TwitterConnected";
    public static final String Event_TwitterDisconnected = "TwitterDisconnected";
    public static final String Event_TwitterError = "TwitterError";
    static final String TAG = "TwitterUtils";
    /**
     * createFriendship parses these ids with Long.parseLong, so they must stay numeric strings; a
     * non-numeric one throws inside its loop, and the catch there skips every remaining follow.
     */
    public static final String FOLLOWING_GI_BR = "843491803"; //GI_BR
    public static final String FOLLOWING_GI_INSIGHT = "377385039"; //GI_INSIGHT
    public static final String FOLLOWING_GI_RU = "193761802"; //GI_RU
    public static final String FOLLOWING_GI_MOBILE = "493922639"; //GI_MOBILE
    public static final String FOLLOWING_GI_JP = "1652487222"; //GI_JP
    /**
     * These keys are shared by saveAccessToken, clearAccessToken, isAuthenticated and the
     * preference reads in sendTweets and follow; renaming one would strand credentials already
     * stored under the old key.
     */
    private static final String TWITTER_TOKEN = "twitter_token";
    private static final String TWITTER_TOKEN_SECRET = "twitter_token_secret";
    private static final String TWITTER_USER_ID = "twitter_user_id";
    private static final String TWITTER_USER_NAME = "twitter_user_iname";
    /**
     * Set only in authorize before a login starts, and cleared by sendTweets, connected, error and
     * clearAccessToken; while true, publish calls stop posting Event_TwitterAuthotize.
     */
    private static volatile boolean pendingLogin = false;
    public static TwitterAuthClient mTwitterAuthClient = new TwitterAuthClient();
    /**
     * Set in createFriendship as soon as a follow call is issued, not when it succeeds. It is not
     * persisted, so the success callbacks of send and sendWithPhoto trigger createFriendship again
     * after each process restart.
     */
    public static volatile boolean isFollowingToGI=false;



    /**
     * Authorize
     */
    public static void authorize(Activity activity) {
        // isTwitterAvailable returns true, so this guard passes as the code stands.
        if(!isTwitterAvailable()){
            return;
        }

        // Connected means the token and secret are both non-empty in preferences; in that case the
        // queue is sent directly and no login is started.
        if (!TwitterUtils.isTwitterConnected()) {
            if (!pendingLogin) {
                // The flag is set before the Fabric check, so if Fabric is not initialized no
                // login runs, yet the flag stays true until one of the reset paths clears it.
                pendingLogin = true;


                if (Fabric.isInitialized()) {
                    auth(activity);
                }
            }
        } else {
            sendTweets();
        }
    }


    /**
     * Publish text message
     * @param message String
     */
    public static void twitterPublish(final String message) {
    	
    	if(!isTwitterAvailable()){
            return;
        }
    	
    	// Any exception from the network check counts as offline, and the message is dropped
    	// without being queued.
    	try {
			if(!Utils.isNetworkAvailable()){
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
        
        
        // A non-empty message is queued before the connection check, so it survives the login
        // round trip and is sent by the sendTweets call in auth's success path.
        if (!TextUtils.isEmpty(message)) {
			PostData data = new PostData();
			data.message = message;
			posts.add(data);

            if(!isTwitterConnected()){
                if(!pendingLogin){
                    GameEventHandler.getInstance().postEvent(Event_TwitterAuthotize);
                }
            }else{
                sendTweets();
            }
        } else {
            // An empty message queues nothing and only requests authorization.
            if(!isTwitterConnected() && !pendingLogin){
                GameEventHandler.getInstance().postEvent(Event_TwitterAuthotize);
            }
        }

    }

    /**
     * Logout
     */
    public static void clearAccessToken() {
        // With the token keys removed, isAuthenticated returns false and the next publish requests
        // a login again. Resetting pendingLogin keeps that request from being suppressed.
        Logger.e("Twitter", "run clearAccessToken ");
        SharedPreferences pres = GameApplication.getInstance().getPreferences();
        SharedPreferences.Editor edit = pres.edit();
        edit.remove(TWITTER_TOKEN);
        edit.remove(TWITTER_TOKEN_SECRET);
        edit.remove(TWITTER_USER_ID);
        edit.remove(TWITTER_USER_NAME);
        edit.commit();

        //For double check data clear
        Logger.e("Twitter", "clearAccessToken TWITTER_TOKEN: " + pres.getString(TWITTER_TOKEN, "NULL"));
        Logger.e("Twitter", "clearAccessToken TWITTER_TOKEN_SECRET: " + pres.getString(TWITTER_TOKEN_SECRET, "NULL"));
        Logger.e("Twitter", "clearAccessToken TWITTER_USER_ID: " + pres.getLong(TWITTER_USER_ID, -1));
        Logger.e("Twitter", "clearAccessToken TWITTER_USER_NAME: " + pres.getString(TWITTER_USER_NAME, "NULL"));

        pendingLogin = false;
        GameEventHandler.getInstance().postEvent(Event_TwitterDisconnected);
    }



    /**
     * Check authenticated Twitter
     * @return boolean
     */
    public static boolean isAuthenticated() {
        SharedPreferences pref = GameApplication.getInstance().getPreferences();

        // Missing preferences count as not authenticated rather than throwing.
        if (pref == null) {
            return false;
        }

        String token = pref.getString(TWITTER_TOKEN, null);
        String tokenSecret = pref.getString(TWITTER_TOKEN_SECRET, null);

        // Only the token and secret are checked. If the user id is missing while both are present,
        // this reports connected, but send and follow return early on the -1 default.
        return !TextUtils.isEmpty(token) && !TextUtils.isEmpty(tokenSecret);
    }

    /**
     * Check authenticated Twitter
     * @return boolean
     */
    public static boolean isTwitterConnected(){
        return TwitterUtils.isAuthenticated();
    }

    /**
     * Both fields start as empty strings, so a text-only post has an empty picture and sendTweets
     * takes the text branch.
     */
    public static class PostData{
		public String message =  new String();
		public String picture =  new String();
	}
	
	/**
	 * The queue is filled by the publish methods and drained only by sendTweets; nothing limits
	 * its size while the player stays disconnected.
	 */
	public static ConcurrentLinkedQueue<PostData> posts = new ConcurrentLinkedQueue<TwitterUtils.PostData>();



    /**
     * Publish picture with text message
     * @param picturePath String
     * @param message String
     * @param additionalAction String
     */
    public static void publishPicture(String picturePath,String message,String additionalAction){
        // Unlike twitterPublish, this has no availability or empty-message check, and an exception
        // from the network check reaches the caller. A post with an empty message is still queued.
        if(!Utils.isNetworkAvailable()){
            return;
        }

        PostData data = new PostData();
        data.picture = picturePath;
        data.message = message;
        posts.add(data);


        Logger.e("Publish", "publish twitter publishPicture: " + picturePath);

        if(!isTwitterConnected()){
            if(!pendingLogin){
                GameEventHandler.getInstance().postEvent(Event_TwitterAuthotize);
            }
        }else{
            sendTweets();
        }

    }


    /**
     * Implementation methods Tweet
     */

    public static void sendTweets(){
        // Reaching sendTweets means no login is awaited any more, so the flag is cleared.
        if (pendingLogin) pendingLogin = false;

        SharedPreferences pref = GameApplication.getInstance().getPreferences();
        // Credentials are read once for the whole drain. If the user id is missing (-1), every
        // polled post reaches send or sendWithPhoto, returns early and is lost.
        final String token = pref.getString(TWITTER_TOKEN, "");
        final String secret = pref.getString(TWITTER_TOKEN_SECRET, "");
        final long userId = pref.getLong(TWITTER_USER_ID, -1);
        final String userName = pref.getString(TWITTER_USER_NAME, "");

        while (!posts.isEmpty()) {
            // poll can return null if another caller emptied the queue after isEmpty; the null is
            // skipped. Each post has its own try, so one failure does not stop the rest.
            PostData data = posts.poll();
            if (data != null) {
                try {
                    if (TextUtils.isEmpty(data.picture)) {
                        send(data.message, token, secret, userId, userName);
                    } else {
                        File file = new File(data.picture);
                        // If the picture file no longer exists, the whole post is dropped, and its
                        // text is not sent either.
                        if (file.exists()) {
                            sendWithPhoto(file, data.message, token, secret, userId, userName);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void createFriendship(){
        try {
            ArrayList<String> follows = new ArrayList<String>();
            String loc = GameApplication.getInstance().getLocale();
            // The locale must be longer than two characters. For example, "ru-RU" follows the RU
            // id and "pt-BR" the BR id; "pt-PT" gets the two default ids, and "en" follows
            // nothing.
            if(loc != null && loc.length() > 2) {
                if(loc.startsWith("ru")) {
                    follows.add(FOLLOWING_GI_RU);
                }else if(loc.equals("pt-BR")) {
                    follows.add(FOLLOWING_GI_BR);
                }else if(loc.equals("ja-JP")) {
                    follows.add(FOLLOWING_GI_JP);
                }else {
                    follows.add(FOLLOWING_GI_INSIGHT);
                    follows.add(FOLLOWING_GI_MOBILE);
                }
            }
            if(follows.size() > 0) {
                long id = 0;
                for (int i = 0; i < follows.size(); i++) {
                    id = Long.parseLong(follows.get(i));
                    follow(id);
                    // The flag is set once per issued call, whatever the callback later reports.
                    isFollowingToGI=true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Clears the pending flag, then follows by locale; follow reads saved credentials itself and
     * returns early if no user id is stored.
     */
    public static void connected(){
    	pendingLogin = false;
    	createFriendship();
    }
    
    /**
     * Only clears the pending flag; stored credentials stay untouched.
     */
    public static void error(){
    	pendingLogin = false;
    }

    /**
     * Unconditionally true, so the guards in authorize and twitterPublish always pass.
     */
    public static boolean isTwitterAvailable(){
    	return true;
    }
    /**
     * Send Tweets text message
     * @param text String
     * @param token String
     * @param secret String
     * @param userId long
     * @param userName String
     */
    public static void send(final String text, String token, String secret, long userId, String userName) {
        // -1 is the default that callers read when no user id is stored, so it is treated as not
        // signed in.
        if (userId == -1) {
            return;
        }

        // The session is rebuilt on each call from the arguments, so a post always uses whatever
        // credentials sendTweets read just before it.
        TwitterAuthToken authToken = new TwitterAuthToken(token, secret);
        TwitterSession session = new TwitterSession(authToken, userId, userName);

        TwitterSendTweetServiceApiClient twitterSendTweetServiceApiClient = new TwitterSendTweetServiceApiClient(session);

        twitterSendTweetServiceApiClient
                .getCustomService()
                .send(text, new Callback<Tweet>() {
                    @Override
                    public void success(Result<Tweet> tweetResult) {
                        Logger.e("SendTweetSuccess", "Tweet: " + tweetResult.toString());
                        // Reporting and following each have their own try, so a statistics failure
                        // does not stop the follow. Following runs after the first successful
                        // tweet of each process.
                        try {
                            GIStatistics.sendReportPostToSocial(text);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if(!isFollowingToGI) {
                                createFriendship();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void failure(TwitterException e) {
                        Logger.e("SendTweetFailure", "TwitterException: " + e.getMessage());
                        try {
	                        String errMessage = e.getMessage();
	                        // Auth failures are recognized only by substring. A null message is
	                        // not an auth failure; any other exception while checking also clears
	                        // the stored credentials.
	                        if(errMessage != null && (errMessage.contains("auth") || errMessage.contains("Auth"))) {
	                            Logger.e("SendTweetFailure", "TwitterException active session is null");
	                            clearAccessToken();
	                        }
                        } catch (Exception ex) {
                        	clearAccessToken();
						}
                    }
                });
    }

    /**
     * Send Tweets text and picture
     * @param file File
     * @param text String
     * @param token String
     * @param secret String
     * @param userId long
     * @param userName String
     */
    public static void sendWithPhoto(File file, final String text, String token, String secret, long userId, String userName) {
        if (userId == -1) {
            return;
        }

        // Same rebuild as in send, but on the upload client, which posts multipart with the file
        // as the media[] part.
        TwitterAuthToken authToken = new TwitterAuthToken(token, secret);
        TwitterSession session = new TwitterSession(authToken, userId, userName);
        TwitterUploadServiceApiClient twitterUploadServiceApiClient = new TwitterUploadServiceApiClient(session);

        twitterUploadServiceApiClient
                .getCustomService()
                .sendMediaTweet(text, new TypedFile("image/jpeg", file), new Callback<Tweet>() {
                    @Override
                    public void success(Result<Tweet> result) {
                        Logger.e("TweetPhotoSuccess", "Tweet: " + result.toString());
                        try {
                            GIStatistics.sendReportPostToSocial(text);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if(!isFollowingToGI) {
                                createFriendship();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(TwitterException e) {
                        Logger.e("TweetPhotoFailure", "TwitterException: " + e.getMessage());
                        try {
	                        // Only the lowercase substring "auth" triggers clearing here, so a
	                        // message that contains only "Auth" keeps the credentials.
	                        if(e.getMessage() != null && e.getMessage().contains("auth")) {
	                            Logger.e("TweetPhotoFailure", "TwitterException active session is null");
	                            clearAccessToken();
	                        }
                        } catch (Exception ex) {
                        	clearAccessToken();
						}
                    }
                });
    }


    /**
     * Follow to
     * @param id long
     */
    public static void follow(long id) {
        // Unlike send, follow reads the credentials itself, which lets createFriendship call it
        // with just an id.
        SharedPreferences pref = GameApplication.getInstance().getPreferences();
        String token = pref.getString(TWITTER_TOKEN, "");
        String secret = pref.getString(TWITTER_TOKEN_SECRET, "");
        long userId = pref.getLong(TWITTER_USER_ID, -1);
        String userName = pref.getString(TWITTER_USER_NAME, "");

        if (userId == -1) {
            return;
        }

        TwitterAuthToken authToken = new TwitterAuthToken(token, secret);
        TwitterSession session = new TwitterSession(authToken, userId, userName);

        TwitterFriendshipServiceApiClient twitterFriendshipServiceApiClient = new TwitterFriendshipServiceApiClient(session);

        twitterFriendshipServiceApiClient
                .getCustomService()
                .follow(id, new Callback<User>() {
                    @Override
                    public void success(Result<User> result) {
                        Logger.e("FollowSuccess", "User: " + result.toString());
                    }

                    @Override
                    public void failure(TwitterException e) {
                        Logger.e("FollowFailure", "TwitterException: " + e.getMessage());
                        try {
	                        // The same rule as in sendWithPhoto: a lowercase "auth" in the
	                        // message, or any exception during the check, clears the credentials.
	                        if(e.getMessage() != null && e.getMessage().contains("auth")) {
	                            Logger.e("FollowFailure", "TwitterException active session is null");
	                            clearAccessToken();
	                        }
                        } catch (Exception e1) {
                        	clearAccessToken();
						}
                    }
                });
    }

    /**
     * Authorize in twitter
     * @param activity ensures pass in valid Activity (ex., foregrounded Activity)
     */
    public static void auth(Activity activity) {

        // On success the order matters: saveAccessToken must commit before sendTweets reads
        // preferences, or the queued posts would see the -1 user id and be discarded.
        mTwitterAuthClient.authorize(activity, new Callback<TwitterSession>() {

            @Override
            public void success(Result<TwitterSession> result) {
                Logger.e("AuthSuccess", "TwitterSession: " + result.toString());
                TwitterSession session = result.data;

                // A null session is treated as a failed login: the credentials are cleared, which
                // also resets pendingLogin.
                if (session != null) {
                    TwitterAuthToken authToken = session.getAuthToken();

                    try {
                        saveAccessToken(authToken.token, authToken.secret, session.getUserId(), session.getUserName());
                        GameEventHandler.getInstance().postEvent(TwitterUtils.Event_TwitterConnected);

                        try {
                            sendTweets();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        clearAccessToken();
                        e.printStackTrace();
                    }
                } else {
                    clearAccessToken();
                }
            }

            @Override
            public void failure(TwitterException e) {
                Logger.e("AuthFailure", "TwitterException: " + e.getMessage());
                // clearAccessToken also resets pendingLogin and posts Event_TwitterDisconnected,
                // so a later publish can request a login again.
                clearAccessToken();
            }
        });
    }


    /**
     * Save access token
     * @param token String
     * @param tokenSecret String
     * @param id long
     * @param userName String
     */
    public static void saveAccessToken(String token, String tokenSecret, long id, String userName) {

        // commit writes synchronously, so sendTweets can read the values right after this returns.
        // The id is stored with putLong to match the getLong reads.
        SharedPreferences.Editor edit = GameApplication.getInstance().getPreferences().edit();
        edit.putString(TWITTER_TOKEN, token);
        edit.putString(TWITTER_TOKEN_SECRET, tokenSecret);
        edit.putLong(TWITTER_USER_ID, id);
        edit.putString(TWITTER_USER_NAME, userName);
        edit.commit();
    }
}
