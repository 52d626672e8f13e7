package com.elravo.thetribezcastlez.twitter;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Tweet;

import retrofit.http.POST;
import retrofit.http.Query;

/**
 * TwitterApiClient for accessing Twitter's {@code statuses} resources.
 */
public class TwitterSendTweetServiceApiClient extends TwitterApiClient {

    /**
     * Constructs a TwitterSendTweetServiceApiClient using the passed in session for authorization.
     *
     * @param session Session for the authenticated Twitter user.
     */
    public TwitterSendTweetServiceApiClient(TwitterSession session) {
        // The session passed here authorizes every request made through the service returned
        // below.
        super(session);
    }

    /**
     * Provide CallBack Retrofit class for managing API calls
     */
    public TweetSendService getCustomService() {
        return getService(TweetSendService.class);
    }

    /**
     * send returns at once and reports through the Callback. The tweet text goes in the status
     * query parameter, not in a request body.
     */
    interface TweetSendService {

        /**
         * Sends/Tweets a message from the authenticating user.
         */
        @POST("/1.1/statuses/update.json")
        void send(@Query("status") String text, Callback<Tweet> cb);

    }
}
