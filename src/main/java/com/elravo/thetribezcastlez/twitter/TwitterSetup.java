package com.elravo.thetribezcastlez.twitter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.renrolin.javaengine.EventListener;
import com.renrolin.javaengine.GameEventHandler;
import com.renrolin.javaengine.GameView;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;

import io.fabric.sdk.android.Fabric;

/**
 * Joins Twitter to the program. The application sets the Twitter Kit up with its key and secret
 * (initialize), and the activity listens for the events TwitterUtils posts (listen): a request to
 * log in starts the login on that activity, and a connection or disconnection reaches the engine.
 */
public class TwitterSetup implements EventListener {

    private static final TwitterSetup listener = new TwitterSetup();
    private volatile Activity activity;

    public static void initialize(Context context, String key, String secret) {
        Fabric.with(context, new TwitterCore(new TwitterAuthConfig(key, secret)));
    }

    /** A later call, from a new activity, moves the listener to that activity. */
    public static void listen(Activity activity) {
        listener.activity = activity;
        GameEventHandler.getInstance().addEventListener(listener, TwitterUtils.Event_TwitterAuthotize);
        GameEventHandler.getInstance().addEventListener(listener, TwitterUtils.Event_TwitterConnected);
        GameEventHandler.getInstance().addEventListener(listener, TwitterUtils.Event_TwitterDisconnected);
    }

    @Override
    public void EventOccured(String event, Bundle data) {
        if (TwitterUtils.Event_TwitterAuthotize.equals(event)) {
            TwitterUtils.authorize(activity);
        } else if (TwitterUtils.Event_TwitterConnected.equals(event)) {
            GameView.PostEventTwitterConnected();
        } else if (TwitterUtils.Event_TwitterDisconnected.equals(event)) {
            GameView.PostEventTwitterDisconnected();
        }
    }
}
