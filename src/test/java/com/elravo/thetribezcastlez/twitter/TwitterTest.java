package com.elravo.thetribezcastlez.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renrolin.javaengine.EngineTestSupport;
import com.renrolin.javaengine.EngineTestSupport.ShadowEngine;
import com.renrolin.javaengine.GameApplication;
import com.renrolin.javaengine.GameView;
import com.sun.net.httpserver.HttpServer;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(TwitterTestRunner.class)
@Config(shadows = {TwitterTest.TwitterEngine.class, EngineTestSupport.ShadowGLThread.class})
public class TwitterTest {

    /** Records the engine's Twitter natives that Java calls. */
    @Implements(GameView.class)
    public static class TwitterEngine extends ShadowEngine {
        @Implementation public static void PostEventTwitterConnected() { calls.add("TwitterConnected"); }
        @Implementation public static void PostEventTwitterDisconnected() { calls.add("TwitterDisconnected"); }
    }

    private HttpServer server;
    /** Each request the Twitter API server got: method, path and query, then the body. */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String> authorizations = new CopyOnWriteArrayList<>();
    private volatile int status = 200;
    private TwitterAuthClient signIn;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/1.1/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n" + body);
            authorizations.add(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] answer = "{}".getBytes();
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        TwitterApiClient.apiEndpoint = "http://127.0.0.1:" + server.getAddress().getPort();
        // The application has set the kit up with its key; the launcher activity listens (the engine's test
        // activity stands in for it here).
        EngineTestSupport.startGame();
        Activity activity = GameApplication.getInstance().getApp();
        TwitterSetup.listen(activity);
        signIn = TwitterUtils.mTwitterAuthClient;
        TwitterUtils.isFollowingToGI = false; // as in a new process
    }

    @After
    public void tearDown() {
        TwitterUtils.mTwitterAuthClient = signIn;
        server.stop(0);
    }

    @Test
    public void textTweetSignsInThenArrivesAndFollows() throws Exception {
        // Twitter's sign-in service answers with the player's session.
        TwitterUtils.mTwitterAuthClient = new TwitterAuthClient() {
            @Override
            public void authorize(Activity activity, Callback<TwitterSession> callback) {
                callback.success(new Result<>(new TwitterSession(new TwitterAuthToken("user-token", "user-secret"), 4242L, "player"), null));
            }
        };
        assertFalse(TwitterUtils.isTwitterConnected());

        TwitterUtils.twitterPublish("I built a castle");
        await(() -> requests.size() == 3);

        assertTrue(TwitterUtils.isTwitterConnected());
        assertEquals("[TwitterConnected]", ShadowEngine.calls.toString());
        assertEquals("POST /1.1/statuses/update.json?status=I+built+a+castle\n", requests.get(0));
        assertTrue(requests.contains("POST /1.1/friendships/create.json?follow=true&id=" + TwitterUtils.FOLLOWING_GI_INSIGHT + "\n"));
        assertTrue(requests.contains("POST /1.1/friendships/create.json?follow=true&id=" + TwitterUtils.FOLLOWING_GI_MOBILE + "\n"));
        for (String authorization : authorizations) {
            assertTrue(authorization, authorization.contains("oauth_consumer_key=\"YOUR_TWITTER_KEY\"") && authorization.contains("oauth_token=\"user-token\""));
        }
    }

    @Test
    public void pictureTweetArrivesAndARefusalSignsOut() throws Exception {
        TwitterUtils.saveAccessToken("old-token", "old-secret", 4242L, "player");
        File picture = File.createTempFile("castle", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write("JPEG-BYTES".getBytes());
        }
        status = 401;

        TwitterUtils.publishPicture(picture.getPath(), "My castle", "");
        await(() -> ShadowEngine.calls.contains("TwitterDisconnected"));

        assertTrue(requests.get(0), requests.get(0).startsWith("POST /1.1/statuses/update_with_media.json?status=My+castle\n"));
        assertTrue(requests.get(0), requests.get(0).contains("name=\"media[]\"") && requests.get(0).contains("JPEG-BYTES"));
        assertFalse(TwitterUtils.isTwitterConnected());
    }

    /** Runs the engine's services and the main looper until done holds, for about ten seconds at most. */
    static void await(BooleanSupplier done) throws Exception {
        int[] rounds = {0};
        EngineTestSupport.runUntil(() -> done.getAsBoolean() || ++rounds[0] > 1000);
        assertTrue("timed out; engine calls: " + ShadowEngine.calls, done.getAsBoolean());
    }
}
