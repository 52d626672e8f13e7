package com.elravo.thetribezcastlez;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;
import com.google.firebase.messaging.FirebaseMessaging;
import com.renrolin.javaengine.ExpansionsDownloaderService;
import com.renrolin.javaengine.GameApplication;
import com.renrolin.javaengine.GameView;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Job 1: the start of the game, behind the licence check and with it in force. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartSupport.ShadowEngine.class)
public class StartTest {

    @Test
    public void verifiedStartReachesTheGameAndSetsTheRenderer() throws Exception {
        // the store delivered the expansion file, and the shared storage has room for it
        File obb = new File(Helpers.generateSaveFileName(RuntimeEnvironment.getApplication(),
                Helpers.getExpansionAPKFileName(RuntimeEnvironment.getApplication(), true, BuildConfig.OBB_FILE_VERSION)));
        obb.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
            file.setLength(BuildConfig.OBB_FILE_SIZE);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000);

        ActivityController<StartSupport.VerifiedActivity> controller = StartSupport.startVerified();
        TheTribezActivity activity = controller.get();
        GameView gameView = GameApplication.getInstance().gameView;
        // the application asked for the storage permission: the player grants it and the dialog closes
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        StartSupport.answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        controller.pause().resume();
        StartSupport.runUntil(() -> gameView.getVisibility() == View.VISIBLE);

        assertTrue(activity.getRootViewGroup().findViewWithTag("ViewGLRender") == gameView);
        assertTrue(gameView.getRender() != null);
        // the application started Firebase from the resources' options, with the manifest's messaging registrar
        assertNotNull(FirebaseMessaging.getInstance());
    }

    @Test
    public void theLowSpaceNoticeStaysOverBackAndItsOkFinishesTheActivity() throws Exception {
        // the shared storage has less room than the expansion file needs
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000, 10, 10);
        ActivityController<StartSupport.VerifiedActivity> controller = StartSupport.startVerified();
        TheTribezActivity activity = controller.get();
        StartSupport.answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        controller.pause().resume();
        StartSupport.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();

        notice.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notice.isShowing());
        assertFalse(activity.isFinishing());
        notice.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTheExpansionFileTheDownloadScreenShowsAndStopsAtTheRefusedLicence() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000);
        ActivityController<StartSupport.VerifiedActivity> controller = StartSupport.startVerified();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ExpansionsDownloaderService.class),
                StartSupport.service(ExpansionsDownloaderService.class).onBind(null));
        TheTribezActivity activity = controller.get();
        StartSupport.answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        controller.pause().resume();
        TextView status = activity.findViewById(R.id.statusText);
        String unlicensed = activity.getString(com.renrolin.javaengine.R.string.state_failed_unlicensed);
        StartSupport.runUntil(() -> unlicensed.equals(status.getText().toString()));

        assertTrue(activity.findViewById(R.id.startSplashContainer).isShown());
        assertEquals(View.INVISIBLE, GameApplication.getInstance().gameView.getVisibility());
    }

    @Test
    public void withTheLicenceCheckInForceOnlyTheLicenceDialogShows() {
        GameApplication.getInstance().gameView = null;
        TheTribezActivity activity = Robolectric.buildActivity(TheTribezActivity.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(com.renrolin.javaengine.R.string.text_error_dialog_license_header),
                shadowOf(dialog).getTitle().toString());
        assertNull(GameApplication.getInstance().gameView);
        assertNull(activity.getRootViewGroup());
    }
}
