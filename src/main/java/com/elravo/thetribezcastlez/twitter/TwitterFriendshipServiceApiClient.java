package com.elravo.thetribezcastlez.twitter;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

import retrofit.http.POST;
import retrofit.http.Query;

/**
 * TwitterApiClient for accessing Twitter's {@code friendships} resources.
 */
public class TwitterFriendshipServiceApiClient extends TwitterApiClient {

    /**
     * Constructs a TwitterFriendshipServiceApiClient using the passed in session for authorization.
     *
     * @param session Session for the authenticated Twitter user.
     */
    public TwitterFriendshipServiceApiClient(TwitterSession session) {
        // The session passed here authorizes every request made through the service returned
        // below.
        super(session);
    }

    /**
     * Provide CallBack Retrofit class for managing API calls
     */
    public FriendshipService getCustomService() {
        return getService(FriendshipService.class);
    }

    /**
     * Retrofit builds this interface from its annotations. A void return plus a Callback makes
     * each call asynchronous, with the result arriving in success or failure. The target account
     * goes in the id query parameter.
     */
    interface FriendshipService {

        /**
         * Create friendships.
         */
        @POST("/1.1/friendships/create.json?follow=true")
        void follow(@Query("id") long id, Callback<User> cb);

    }
}
