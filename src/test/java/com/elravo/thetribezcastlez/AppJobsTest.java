package com.elravo.thetribezcastlez;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.elravo.thetribezcastlez.games.AchievementsManager;
import com.elravo.thetribezcastlez.notification.NotificationHelper;
import com.elravo.thetribezcastlez.notification.TimeAlarm;
import com.elravo.thetribezcastlez.util.ActivityListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.renrolin.javaengine.GameApplication;
import com.renrolin.javaengine.GameView;
import com.renrolin.javaengine.Permissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/** Jobs 2, 3, 4 and 7: the listener bus and foreground actions, permissions, local notifications, Play Games. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartSupport.ShadowEngine.class)
public class AppJobsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void listenersFromBeforeTheActivityHearItAndMayLeaveDuringDispatch() throws Exception {
        List<String> heard = new ArrayList<>();
        ActivityListener<TheTribezActivity> leaving = new ActivityListener<TheTribezActivity>() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                heard.add("leaving result");
                TheTribezActivity.removeListener(this);
            }
        };
        ActivityListener<TheTribezActivity> staying = new ActivityListener<TheTribezActivity>() {
            @Override
            public void onCreate(TheTribezActivity act, Bundle savedInstanceState) {
                heard.add("create");
            }

            @Override
            public void onResume(TheTribezActivity act) {
                heard.add("resume");
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                heard.add("staying result");
            }
        };
        TheTribezActivity.addListener(new TheTribezActivity.ListenerRef(leaving));
        TheTribezActivity.addListener(new TheTribezActivity.ListenerRef(staying));
        TheTribezApplication.getInstance().addForegroundAction(() -> heard.add("foreground action"));

        TheTribezActivity activity = StartSupport.startVerified().get();
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        activity.onActivityResult(2, Activity.RESULT_OK, null);
        TheTribezActivity.removeListener(staying);

        assertEquals(Arrays.asList("create", "resume", "foreground action",
                "leaving result", "staying result", "staying result"), heard);
    }

    @Test
    public void permissionRequestsAreAnsweredGrantedOrDenied() throws Exception {
        ActivityController<StartSupport.VerifiedActivity> controller = StartSupport.startVerified();
        TheTribezActivity activity = controller.get();

        // the application's storage request, sent at the first resume, is denied: the game does not start,
        // and the request is not sent again at every resume
        ShadowActivity.PermissionsRequest storage = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, storage.requestedPermissions);
        StartSupport.answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(storage, shadowOf(activity).getLastRequestedPermission());
        assertNull(activity.getRootViewGroup().findViewById(R.id.startSplashContainer));

        // the engine's requests: the player denies, then grants
        List<String> answers = new ArrayList<>();
        Permissions.Callback callback = new Permissions.Callback() {
            @Override
            public void onSuccess() {
                answers.add("granted");
            }

            @Override
            public void onFailure(String[] permissions, int[] grantResults) {
                answers.add("denied " + Arrays.toString(permissions));
            }
        };
        Permissions.RequestAndCall(activity, new String[] {Manifest.permission.CAMERA}, callback);
        StartSupport.answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        Permissions.RequestAndCall(activity, new String[] {Manifest.permission.CAMERA}, callback);
        StartSupport.answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(Arrays.asList("denied [android.permission.CAMERA]", "granted"), answers);
    }

    @Test
    public void anInterruptedPermissionRequestIsAnsweredAsDenied() throws Exception {
        TheTribezActivity activity = StartSupport.startVerified().get();
        StartSupport.answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        List<String> answers = new ArrayList<>();
        Permissions.RequestAndCall(activity, new String[] {Manifest.permission.CAMERA}, new Permissions.Callback() {
            @Override
            public void onSuccess() {
                answers.add("granted");
            }

            @Override
            public void onFailure(String[] permissions, int[] grantResults) {
                answers.add("denied");
            }
        });

        // the request ends without the player's answer: the system delivers no data, so both arrays are empty
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                shadowOf(activity).getLastRequestedPermission().requestCode, Activity.RESULT_CANCELED, null);

        assertEquals(Arrays.asList("denied"), answers);
    }

    @Test
    public void aPurchaseWithoutTheStoreServiceReachesTheEngineAsFailed() throws Exception {
        StartSupport.startVerified();
        GameView.purchaseProduct("gold_pack_1");
        StartSupport.runUntil(() -> StartSupport.ShadowEngine.calls.contains("PurchaseFailed gold_pack_1 gold_pack_1"));
    }

    @Test
    public void scheduledNotificationFiresItsTapOpensTheGameAndCancelAllClearsThem() throws Exception {
        StartSupport.startVerified();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationHelper.sheduleNotification(3600, "Your harvest is ready", 0);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Your harvest is ready", shadowOf(shown).getContentText().toString());
        shown.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TheTribezActivity.class.getName(), opened.getComponent().getClassName());

        // a repeated one comes back every interval
        NotificationHelper.sheduleNotificationRepeated(60, "Daily bonus", 0);
        ShadowAlarmManager.ScheduledAlarm daily = shadowOf(alarms).peekNextScheduledAlarm();
        shadowOf(alarms).fireAlarm(daily);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(notifications).size());
        assertEquals(daily.triggerAtTime + 60_000, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
        NotificationHelper.cancelAllNotifications();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void alarmsScheduledBeforeARestartAreCancelled() throws Exception {
        StartSupport.startVerified();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        NotificationHelper.sheduleNotificationRepeated(60, "Daily bonus", 0);
        // a restarted process holds no request codes in memory
        java.lang.reflect.Field codes = TimeAlarm.class.getDeclaredField("mUniqueNotificationsHashes");
        codes.setAccessible(true);
        ((List<?>) codes.get(null)).clear();

        NotificationHelper.cancelAllNotifications();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void playGamesSignInResultConnectsAndAchievementProgressIsKeptAndSent() throws Exception {
        TheTribezActivity activity = StartSupport.startVerified().get();
        GameApplication.getInstance().setGameState(GameApplication.GLGameState.Running);
        // the engine's check reads the manifest's Play services version: the services are not on this machine
        assertFalse(AchievementsManager.isGooglePlayServicesAvailable());
        // nobody is signed in: the sign-in screen of the service is asked for
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, signIn.requestCode);

        // the service's answer: the player signed in
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT, new GoogleSignInAccount("p1", "p1@example.com", "Builder")));
        StartSupport.runUntil(() -> StartSupport.ShadowEngine.calls.contains("GooglePlusConnected p1 Builder"));
        assertTrue(StartSupport.ShadowEngine.calls.contains("StartRestoringAchievements"));
        assertTrue(AchievementsManager.isGooglePlusConnected());

        ShadowLog.clear();
        assertTrue(AchievementsManager.checkAchieve("Gardener", 5));
        assertTrue(AchievementsManager.checkAchieve("Gardener", 8));
        assertFalse(AchievementsManager.checkAchieve("Gardener", 8));
        assertTrue(AchievementsManager.checkAchieve("DynastyWay1", 1));
        // a ranked one: the name asked for and the rank
        assertTrue(AchievementsManager.checkAchieve("DynastyWay", 3));
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlayGames")) {
            sent.add(item.msg);
        }
        assertEquals(Arrays.asList(
                "increment YOUR_ACHIEVEMENT_ID_Gardener by 5 for p1",
                "submitScore YOUR_LEADERBOARD_ID 5 for p1",
                "increment YOUR_ACHIEVEMENT_ID_Gardener by 3 for p1",
                "submitScore YOUR_LEADERBOARD_ID 8 for p1",
                "unlock YOUR_ACHIEVEMENT_ID_DynastyWay1 for p1",
                "submitScore YOUR_LEADERBOARD_ID 9 for p1",
                "unlock YOUR_ACHIEVEMENT_ID_DynastyWay3 for p1",
                "submitScore YOUR_LEADERBOARD_ID 12 for p1"), sent);
    }
}
