package com.elravo.thetribezcastlez.twitter;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Tweet;

import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * TwitterApiClient for uploading media
 */
public class TwitterUploadServiceApiClient extends TwitterApiClient {


    /**
     * Constructs an TwitterUploadServiceApiClient for the specified authenticated
     * user.
     *
     * @param session Session for the authenticated Twitter user.
     */
    public TwitterUploadServiceApiClient(TwitterSession session) {
        // The session passed here authorizes every upload made through the service returned below.
        super(session);
    }

    /**
     * Provide CallBack Retrofit class for managing API calls
     */
    public TweetUploadService getCustomService() {
        return getService(TweetUploadService.class);
    }

    interface TweetUploadService {
        @Multipart
        @POST("/1.1/statuses/update_with_media.json")
        void sendMediaTweet(
                @Query("status") String status,
                @Part("media[]") TypedFile media,
                Callback<Tweet> cb);
    }
}
