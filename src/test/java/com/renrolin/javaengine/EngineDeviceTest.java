package com.renrolin.javaengine;

import static com.renrolin.javaengine.EngineTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowEngine.class, ShadowGLThread.class})
public class EngineDeviceTest
{
	@Test
	public void textInputDialogShowsAndAnswersTheEngine() throws Exception
	{
		startGame();
		GameView.show_input_dialog("Your name?", "OK", "Cancel", 11, 1, 2, 22);
		runUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogEditText);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Your name? Cancel OK", text(dialog, R.id.txt_header) + " " + text(dialog, R.id.btn_button1) + " " + text(dialog, R.id.btn_button2));
		((EditText) dialog.findViewById(R.id.text_dialog_edit)).setText("Bob");
		dialog.findViewById(R.id.btn_button2).performClick();

		assertEquals("[DialogSetInputText Bob 11 22 1]", ShadowEngine.calls.toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void unlockingTheScreenResumesTheGame()
	{
		ActivityController<TestGameActivity> game = startGame();
		GameApplication.getInstance().gameView.setVisibility(View.VISIBLE);

		game.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		game.pause().resume();
		assertEquals("[Deactivated]", ShadowEngine.calls.toString());
		game.get().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("[Deactivated, Activated]", ShadowEngine.calls.toString());
		game.pause().stop().destroy();
		assertFalse(shadowOf(game.get().getApplication()).getRegisteredReceivers().stream().anyMatch(r -> r.getBroadcastReceiver() instanceof ScreenReceiver));
	}

	@Test
	public void unpackingDialogDeferredByAPauseIsDismissedWhenUnpackingEnds()
	{
		ActivityController<TestGameActivity> game = startGame();
		game.pause();
		game.get().onUnpackingPrepared();
		game.resume().pause().resume();
		game.get().onUnpackingCompleted();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, game.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ProgressDialogFragment).count());
	}

	@Test
	public void deviceInformationComesFromTheSystem()
	{
		TestGameActivity activity = startGame().get();
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");

		assertEquals("a1b2c3", GameView.getAndroidID());
		assertEquals(Build.VERSION.RELEASE, GameView.getVersionOS());
		assertEquals("6.5.11", GameView.getAppVersion());
		assertEquals(activity.getFilesDir().getAbsolutePath() + "/", GameView.getInternalDataPath());
		assertEquals(activity.getCacheDir().getAbsolutePath() + "/", GameView.getPlayerProfilesDir());
		assertFalse(GameView.getDeviceUDID().isEmpty());
		assertTrue(GameView.getMemoryInfo() > 0);
		Permissions.setDefaultActivity(null);
		assertEquals("", GameView.getDeviceIMEI());
	}

	@Test
	public void networkInformationFollowsTheActiveNetwork()
	{
		TestGameActivity activity = startGame().get();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.CONNECTED));
		assertEquals("true false cellular", GameView.isNetworkAvailable() + " " + GameView.isFastNetworkAvailable() + " " + GameView.getConnectionType());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("true true wifi", GameView.isNetworkAvailable() + " " + GameView.isFastNetworkAvailable() + " " + GameView.getConnectionType());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("false false ", GameView.isNetworkAvailable() + " " + GameView.isFastNetworkAvailable() + " " + GameView.getConnectionType());
	}

	private static String text(Dialog dialog, int id)
	{
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
