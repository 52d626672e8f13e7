package com.elravo.thetribezcastlez.fb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.elravo.thetribezcastlez.TheTribezActivity;
import com.elravo.thetribezcastlez.TheTribezApplication;
import com.elravo.thetribezcastlez.swig.ArrayString;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.login.LoginManager;
import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Facebook jobs as the engine calls them on FbImpl (the director methods), with Facebook played
 * by the test: its login app answers the login intent, its Graph server runs on 127.0.0.1 and its
 * web dialogs are answered with their redirect. What reaches the engine is read from the JNI shadow.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(instrumentedPackages = "com.facebook", shadows = {ShadowFbModuleJNI.class, ShadowGraphConnection.class})
public class FbImplTest {

    private static final String FRIENDS = "{\"data\":[{\"id\":\"1\",\"name\":\"Ann\",\"picture\":{\"data\":{\"url\":\"http://p/1\"}}},"
            + "{\"id\":\"2\",\"name\":\"Bob\",\"picture\":{\"data\":{\"url\":\"http://p/2\"}}}]}";
    private static final String USERS = "[{\"code\":200,\"body\":\"{\\\"id\\\":\\\"7\\\",\\\"name\\\":\\\"Gus\\\"}\"},"
            + "{\"code\":200,\"body\":\"{\\\"id\\\":\\\"8\\\",\\\"name\\\":\\\"Ida\\\"}\"}]";

    private final List<String> calls = ShadowFbModuleJNI.calls;
    private GraphServer graph;
    private TheTribezApplication app;
    private TheTribezActivity activity;
    private FbImpl impl;

    @Before
    public void setUp() throws Exception {
        ShadowFbModuleJNI.reset();
        app = (TheTribezApplication) RuntimeEnvironment.getApplication();
        // Android grants the manifest's INTERNET permission; no Play services advertising id service here.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        graph = new GraphServer(request -> request.line.startsWith("GET /v8.0/me/friends") ? FRIENDS
                : request.body.contains("batch") ? USERS : "{\"id\":\"5\"}");
        // Android installs the SDK's init provider of the manifest (Robolectric leaves that to the test).
        Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
        LoginManager.getInstance().logOut();
        // The game's activity in the foreground: FbModule.initModule's action creates FbImpl.
        activity = Robolectric.buildActivity(TheTribezActivity.class).get();
        app.setForegroundActivity(activity);
        impl = FbImpl.getInstance();
    }

    @After
    public void tearDown() {
        graph.close();
    }

    @Test
    public void loginReachesOnConnectedAndLogoutOnDisconnected() {
        impl.authenticate();
        answerLogin(Activity.RESULT_OK, token("public_profile,user_friends"));
        assertEquals(Arrays.asList("onConnected"), calls);
        assertTrue(impl.isConnected());
        assertTrue(impl.isFriendsAvaliable());
        assertFalse(impl.isPublishAvailable());

        impl.logout();
        assertEquals(Arrays.asList("onConnected", "onDisconnected"), calls);
        assertFalse(impl.isConnected());
    }

    @Test
    public void loginCancelAndFailureReachOnDisconnected() {
        impl.authenticate();
        answerLogin(Activity.RESULT_CANCELED, null);
        impl.authenticate();
        answerLogin(Activity.RESULT_OK, new Intent().putExtra("error", "server_error"));
        assertEquals(Arrays.asList("onDisconnected", "onDisconnected"), calls);
        assertFalse(impl.isConnected());
    }

    @Test
    public void userInfoAndFriendsReachTheEngineConverted() {
        loggedIn("public_profile,user_friends");
        Profile.setCurrentProfile(new Profile("42", "Ann", null, "Lee", "Ann Lee", null));
        impl.requestUserInfo();
        impl.requestFriends();
        await(() -> calls.size() == 2);
        impl.requestUsersInfo("7,8");
        await(() -> calls.size() == 4);
        assertEquals(Arrays.asList("onUserInfoRequested 0 42 Ann Lee TOKEN",
                "onFriendsRequested 0 [1 Ann http://p/1,2 Bob http://p/2]",
                "onUsersInfoRequested 0 [7 Gus ]", "onUsersInfoRequested 0 [8 Ida ]"), calls);
    }

    @Test
    public void feedPostAsksPublishPermissionInForegroundThenPostsAndUploadsPhoto() throws Exception {
        loggedIn("public_profile");
        // In the background the permission request waits for the activity.
        app.setForegroundActivity(null);
        impl.publishFeed("id", "http://game/link", "title", "caption", "Look at my castle");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        app.setForegroundActivity(activity);
        answerLogin(Activity.RESULT_OK, token("public_profile,publish_actions"));
        assertEquals(Arrays.asList("onConnected", "onPublishPermissionRequested"), calls);
        String feed = URLDecoder.decode(graph.await("POST /v8.0/me/feed", 1).get(0).body, "UTF-8");
        assertTrue(feed, feed.contains("&link=http://game/link&message=Look at my castle&"));

        File picture = File.createTempFile("castle", ".jpg");
        Files.write(picture.toPath(), "JPEG-BYTES".getBytes());
        impl.publishPicture(picture.getPath(), "my castle");
        String photo = graph.await("POST /v8.0/me/photos", 1).get(0).body;
        assertTrue(photo, photo.contains("name=\"picture\"") && photo.contains("JPEG-BYTES"));
    }

    @Test
    public void openGraphPostSendsItsTagsAsTheyAre() throws Exception {
        loggedIn("public_profile,publish_actions");
        impl.postOpenGraph("build", "castle", "", "title", "caption", true, "11,22", "");
        String post = URLDecoder.decode(graph.await("POST /v8.0/me/tribez-castlez:build", 1).get(0).body, "UTF-8");
        assertTrue(post, post.contains("tags=11,22&"));
    }

    @Test
    public void inviteShowsOneDialogPerFiftyFriends() {
        loggedIn("public_profile,user_friends");
        ArrayString ids = new ArrayString();
        for (int i = 0; i < 120; i++) {
            ids.Append("u" + i);
        }
        impl.inviteFriends(ids, "Join me");
        for (int sent : new int[] {50, 50, 20}) {
            WebView view = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            String url = Uri.decode(shadowOf(view).getLastLoadedUrl());
            assertEquals(url, sent, url.replaceAll(".*[?&]to=([^&]*).*", "$1").split(",").length);
            assertTrue(url, url.contains("message=Join me"));
            StringBuilder redirect = new StringBuilder("fbconnect://success?request=9");
            for (int i = 0; i < sent; i++) {
                redirect.append("&to%5B").append(i).append("%5D=u").append(i);
            }
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, redirect.toString());
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Arrays.asList("onInviteSent 50", "onInviteSent 50", "onInviteSent 20"), calls);
    }

    @Test
    public void analyticsCallLogsItsEvent() throws Exception {
        impl.levelUp(7);
        impl.bankSessionClosed("buy", true, "gold");
        AppEventsLogger.newLogger(app).flush();
        String events = URLDecoder.decode(graph.await("/activities", 1).get(0).body, "UTF-8");
        assertTrue(events, events.contains("\"_eventName\":\"fb_mobile_level_achieved\"") && events.contains("\"fb_level\":\"7\""));
        assertTrue(events, events.contains("\"_eventName\":\"Bank_hud\",") && events.contains("\"bank_type\":\"gold\""));
    }

    /** Plays the login: FacebookActivity starts Facebook's login app, whose answer travels back to the game. */
    private void answerLogin(int resultCode, Intent answer) {
        IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<FacebookActivity> facebook = Robolectric.buildActivity(FacebookActivity.class, login.intent);
        shadowOf(facebook.get()).setCallingActivity(activity.getComponentName());
        facebook.setup();
        IntentForResult loginApp = shadowOf(facebook.get()).getNextStartedActivityForResult();
        shadowOf(facebook.get()).receiveResult(loginApp.intent, resultCode, answer);
        ShadowLooper.idleMainLooper();
        shadowOf(activity).receiveResult(login.intent, shadowOf(facebook.get()).getResultCode(),
                shadowOf(facebook.get()).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** What Facebook's login app answers on success: the token, its scopes and the signed user id. */
    private static Intent token(String scopes) {
        String payload = Base64.encodeToString("{\"user_id\":\"42\"}".getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        return new Intent().putExtra("access_token", "TOKEN").putExtra("expires_in", "3600")
                .putExtra("granted_scopes", scopes).putExtra("signed_request", "signature." + payload);
    }

    private void loggedIn(String scopes) {
        impl.authenticate();
        answerLogin(Activity.RESULT_OK, token(scopes));
        calls.clear();
    }

    private static void await(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
