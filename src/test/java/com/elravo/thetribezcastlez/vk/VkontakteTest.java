package com.elravo.thetribezcastlez.vk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.elravo.thetribezcastlez.TheTribezActivity;
import com.elravo.thetribezcastlez.TheTribezApplication;
import com.elravo.thetribezcastlez.fb.ShadowFbModuleJNI;
import com.elravo.thetribezcastlez.swig.ArraySocialUserData;
import com.elravo.thetribezcastlez.swig.VkontakteAndroidImpl;
import com.elravo.thetribezcastlez.swig.VkontakteBaseModuleJNI;
import com.elravo.thetribezcastlez.vk.tasks.TaskBase;
import com.elravo.thetribezcastlez.vk.tasks.TaskFactory;
import com.elravo.thetribezcastlez.vk.tasks.TaskQueue;
import com.elravo.thetribezcastlez.vk.tasks.TaskState;
import com.facebook.FacebookSdk;
import com.vk.sdk.VKServiceActivity;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.photo.VKUploadWallPhotoRequest;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The VK jobs as the engine calls them. The test plays VK (its login screen and its answers to requests) and reads what
 * reaches the engine's VK natives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VkontakteTest.Engine.class, ShadowFbModuleJNI.class, VkontakteTest.VkServer.class},
        instrumentedPackages = "com.vk.sdk.api")
public class VkontakteTest {

    static final List<String> natives = new ArrayList<>();
    static final List<VKRequest> sent = new ArrayList<>();

    private VkontakteAndroidImpl vk;
    private Activity activity;

    @Before
    public void setUp() {
        // On a device Facebook's init provider does this before the application starts; the foreground actions
        // of the application (the Facebook module among them) then run on the launcher.
        // Facebook's own requests go to this machine (nothing listens there).
        FacebookSdk.setFacebookDomain("facebook.com@127.0.0.1:9");
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        // The launcher is not created: the test begins behind its licence check, where it registers the module.
        activity = Robolectric.buildActivity(TheTribezActivity.class).get();
        TheTribezApplication.getInstance().setForegroundActivity((TheTribezActivity) activity);
        Vkontakte.init();
        vk = Engine.registered;
        vk.Logout();
        natives.clear();
        sent.clear();
    }

    @Test
    public void logsInThroughTheLoginScreenWithCancelAndLogsOut() throws Exception {
        vk.Authenticate();
        assertEquals("[notify, friends, offline, wall, photos, groups]", cancelLogIn().toString());
        assertEquals("[]", natives.toString());
        assertFalse(vk.IsConnected());

        vk.Authenticate();
        logIn("42");
        assertEquals("[AuthSuccess]", natives.toString());
        assertEquals("42", Vkontakte.getInstance().getUserId());
        vk.Logout();
        assertFalse(vk.IsConnected());
        assertEquals("[AuthSuccess, Disconnect]", natives.toString());
    }

    @Test
    public void friendsAndPlayerInfoReachTheEngineConverted() throws Exception {
        vk.RequestPlayerInfo();
        vk.Authenticate();
        logIn("1");
        vk.RequestPlayerInfo();
        answer("users.get", "{'response':[" + user(1) + "]}");
        assertTrue(vk.RequestFriends());
        answer("apps.getFriendsList", "{'response':{'count':1,'items':[" + user(2) + "]}}");
        assertTrue(vk.RequestInvitableFriends());
        answer("apps.getFriendsList", "{'response':{'count':1,'items':[" + user(2) + "]}}");
        answer("friends.get", "{'response':{'count':3,'items':[" + user(2) + "," + user(3) + "," + user(4) + "]}}");
        assertEquals("[PlayerInfo(, , ), AuthSuccess, PlayerInfo(1, N1 L1, http://p/1.jpg),"
                + " Friends[2 N2 L2 http://p/2.jpg], Invitable[3 N3 L3 http://p/3.jpg,4 N4 L4 ]]",
                natives.toString());
    }

    @Test
    public void invitesAfterLoginAndFinishesOnEveryAnswer() throws Exception {
        vk.Invite("7", "Come");
        assertTrue(sent.isEmpty());
        logIn("1");
        assertEquals("apps.sendRequest {user_id=7, text=Come, type=invite}", describe(sent.get(sent.size() - 1)));
        answer("apps.sendRequest", "{'response':1}");
        assertEquals("[AuthSuccess, InviteSent(7)]", natives.toString());

        TaskBase failed = run(new TaskFactory().createInvite("8", "Come"));
        refuse("apps.sendRequest", VKError.VK_REQUEST_HTTP_FAILED);
        // an API error (such as the one-week invite limit) counts as sent
        TaskBase limited = run(new TaskFactory().createInvite("9", "Come"));
        refuse("apps.sendRequest", VKError.VK_API_ERROR);
        assertEquals(TaskState.FAILED, failed.getState().get());
        assertEquals(TaskState.SUCCESS, limited.getState().get());
        assertEquals("[AuthSuccess, InviteSent(7), InviteSent(9)]", natives.toString());
    }

    @Test
    public void joinsGroupWhenNotMemberAndReportsOnlySuccess() throws Exception {
        vk.Authenticate();
        logIn("5");
        vk.JoinGroup("77", "Title", "icon.png");
        answer("groups.isMember", "{'response':0}");
        assertEquals("groups.join {group_id=77}", describe(sent.get(sent.size() - 1)));
        answer("groups.join", "{'response':1}");
        vk.JoinGroup("77", "Title", "icon.png");
        answer("groups.isMember", "{'response':1}");
        vk.JoinGroup("78", "Title", "icon.png");
        answer("groups.isMember", "{'response':0}");
        refuse("groups.join", VKError.VK_API_ERROR);
        natives.removeIf("AuthSuccess"::equals); // IsConnected reports it on every call
        assertEquals("[JoinGroupSuccess, JoinGroupSuccess]", natives.toString());

        TaskBase join = run(new TaskFactory().createJoinGroup("79"));
        refuse("groups.isMember", VKError.VK_REQUEST_HTTP_FAILED);
        assertEquals(TaskState.FAILED, join.getState().get());
    }

    @Test
    public void postsToWallAndPhotosWithAndWithoutFile() throws Exception {
        vk.Authenticate();
        logIn("3");
        // the engine passes (link, picture, name, caption)
        vk.Publish("http://game/link", "photo3_9", "Name", "Caption");
        assertEquals("wall.post {owner_id=3, message=Caption, attachments=http://game/link,photo3_9}",
                describe(sent.get(sent.size() - 1)));
        answer("wall.post", "{'response':{'post_id':1}}");
        TaskFactory tasks = new TaskFactory();
        TaskBase post = run(tasks.createPublish("http://game/link", "photo3_9", "Name", "Caption"));
        refuse("wall.post", VKError.VK_API_ERROR);
        assertEquals(TaskState.FAILED, post.getState().get());

        File picture = File.createTempFile("screen", ".jpg");
        Vkontakte.getInstance().publishPicture(picture.getPath(), "Look", "0");
        VKRequest upload = sent.get(sent.size() - 1);
        assertTrue(upload instanceof VKUploadWallPhotoRequest);
        upload.requestListener.onComplete(response("{'response':[{'id':20,'owner_id':3}]}"));
        assertEquals("wall.post {message=Look, attachments=photo3_20}", describe(sent.get(sent.size() - 1)));

        TaskBase failedUpload = run(tasks.createPublishPicture(picture.getPath(), "Look", "0"));
        sent.get(sent.size() - 1).requestListener.onError(new VKError(VKError.VK_REQUEST_HTTP_FAILED));
        assertEquals(TaskState.FAILED, failedUpload.getState().get());

        int count = sent.size();
        Vkontakte.getInstance().publishPicture(null, "Look", "0"); // no saved picture
        assertEquals(count, sent.size());
    }

    @Test
    public void taskQueueRunsChildOnlyAfterParentSucceeds() throws Exception {
        TaskFactory tasks = new TaskFactory();
        TaskBase friends = tasks.createRequestFriends();
        TaskBase auth = run(tasks.createAuth().withChild(friends));
        cancelLogIn();
        assertEquals(TaskState.FAILED, auth.getState().get());
        assertEquals(TaskState.NOT_STARTED, friends.getState().get());

        auth = run(tasks.createAuth().withChild(friends));
        assertEquals(TaskState.NOT_STARTED, friends.getState().get());
        logIn("1");
        assertEquals(TaskState.SUCCESS, auth.getState().get());
        assertEquals(TaskState.RUNNING, friends.getState().get());
    }

    private TaskBase run(TaskBase task) {
        new TaskQueue().add(task);
        return task;
    }

    /** The player closes VK's login screen; returns the permissions it asked for. */
    private List<String> cancelLogIn() {
        IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        return login.intent.getStringArrayListExtra("arg2");
    }

    /** VK's login screen, opened by the Auth task, hands back a token; then its result reaches the game activity. */
    private void logIn(String userId) {
        IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        Intent token = new Intent().putExtra("access_token", "token" + userId).putExtra("user_id", userId)
                .putExtra("expires_in", "0");
        VKServiceActivity screen = Robolectric.buildActivity(VKServiceActivity.class, login.intent).get();
        screen.onActivityResultPublic(login.requestCode, Activity.RESULT_OK, token);
        shadowOf(activity).receiveResult(login.intent, shadowOf(screen).getResultCode(), null);
    }

    private static String user(int id) {
        return "{'id':" + id + ",'first_name':'N" + id + "','last_name':'L" + id + "','photo_max':'"
                + (id == 4 ? VKUser.DEFAULT_PHOTO : "http://p/" + id + ".jpg") + "'}";
    }

    private static String describe(VKRequest request) {
        return request.methodName + " " + request.getMethodParameters();
    }

    private static VKRequest take(String method) {
        for (VKRequest request : sent) {
            if (method.equals(request.methodName)) {
                sent.remove(request);
                return request;
            }
        }
        throw new AssertionError("not sent: " + method + " in " + sent);
    }

    private static VKResponse response(String json) throws Exception {
        VKResponse response = new VKResponse();
        response.json = new JSONObject(json);
        response.responseString = response.json.toString();
        return response;
    }

    private static void answer(String method, String json) throws Exception {
        VKRequest request = take(method);
        VKResponse response = response(json);
        response.request = request;
        request.requestListener.onComplete(response);
    }

    private static void refuse(String method, int code) {
        VKRequest request = take(method);
        VKError error = new VKError(code);
        error.request = request;
        request.requestListener.onError(error);
    }

    /** VK's servers: a request is kept for the test to answer. */
    @Implements(VKRequest.class)
    public static class VkServer {
        @RealObject VKRequest request;

        @Implementation
        protected void start() {
            sent.add(request);
        }
    }

    /** The engine's VK module: what Java hands to it. */
    @Implements(VkontakteBaseModuleJNI.class)
    public static class Engine {
        static VkontakteAndroidImpl registered;

        @Implementation
        protected static void VkontakteAndroidImpl_SetInstance(long ptr, VkontakteAndroidImpl self) {
            registered = self;
        }

        @Implementation
        protected static void VkontakteAndroidImpl_AuthSuccess(long ptr, VkontakteAndroidImpl self) {
            natives.add("AuthSuccess");
        }

        @Implementation
        protected static void VkontakteAndroidImpl_Disconnect(long ptr, VkontakteAndroidImpl self) {
            natives.add("Disconnect");
        }

        @Implementation
        protected static void VkontakteAndroidImpl_FriendsRequested(long ptr, VkontakteAndroidImpl self, long a,
                ArraySocialUserData users) {
            natives.add("Friends" + ShadowFbModuleJNI.users(a));
        }

        @Implementation
        protected static void VkontakteAndroidImpl_InvitableFriendsRequested(long ptr, VkontakteAndroidImpl self,
                long a, ArraySocialUserData users) {
            natives.add("Invitable" + ShadowFbModuleJNI.users(a));
        }

        @Implementation
        protected static void VkontakteAndroidImpl_InviteSent(long ptr, VkontakteAndroidImpl self, String id) {
            natives.add("InviteSent(" + id + ")");
        }

        @Implementation
        protected static void VkontakteAndroidImpl_JoinGroupSuccess(long ptr, VkontakteAndroidImpl self) {
            natives.add("JoinGroupSuccess");
        }

        @Implementation
        protected static void VkontakteAndroidImpl_PlayerInfoRequested(long ptr, VkontakteAndroidImpl self,
                String id, String name, String picture) {
            natives.add("PlayerInfo(" + id + ", " + name + ", " + picture + ")");
        }
    }
}
