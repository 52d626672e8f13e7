package com.renrolin.javaengine;

import static com.renrolin.javaengine.EngineTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineUiTest.InputEngine.class, ShadowGLThread.class})
public class EngineUiTest
{
	/** Records the engine's input natives too. */
	@Implements(GameView.class)
	public static class InputEngine extends ShadowEngine
	{
		@Implementation public static void TouchBegan(int id, int x, int y) { calls.add("TouchBegan " + id + " " + x + " " + y); }
		@Implementation public static void TouchEnded(int id, int x, int y) { calls.add("TouchEnded " + id + " " + x + " " + y); }
		@Implementation public static void KeyDown(int key) { calls.add("KeyDown " + key); }
		@Implementation public static void KeyUp(int key) { calls.add("KeyUp " + key); }
		@Implementation public static void KeyChar(int key) { calls.add("KeyChar " + key); }
		/** The engine's viewport: twice the 320x470 window. */
		@Implementation public static int GetAppWidth() { return 640; }
		@Implementation public static int GetAppHeight() { return 940; }
	}

	private TestGameActivity game;

	@Before
	public void setUp()
	{
		game = startGame().get();
		GameApplication.getInstance().gameView.setVisibility(View.VISIBLE);
		// the GL thread's first frame: the program sets the scale and offsets from the visible frame
		GameApplication.getInstance().gameView.getRender().onSurfaceChanged(null, 320, 470);
		GameApplication.getInstance().gameView.getRender().onDrawFrame(null);
	}

	@Test
	public void touchKeysAndTextReachTheEngineWhileTheKeyboardIsShown() throws Exception
	{
		// at the game view's top-left corner
		game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 15, 25, 0));
		game.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		game.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		game.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		assertEquals("[TouchBegan 0 0 0, TouchEnded 0 30 50, KeyDown 13, KeyUp 13, KeyChar 97]", ShadowEngine.calls.toString());

		InputMethodManager imm = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);
		InputConnection ime = GameApplication.getInstance().gameView.onCreateInputConnection(new EditorInfo());
		ShadowEngine.calls.clear();
		GameView.show_keyboard();
		runUntil(() -> shadowOf(imm).isSoftInputVisible());
		ime.commitText("hi", 1);
		GameView.hide_keyboard();
		runUntil(() -> !shadowOf(imm).isSoftInputVisible());
		ime.commitText("x", 1);
		assertEquals("[KeyChar 104, KeyChar 105]", ShadowEngine.calls.toString());
	}

	@Test
	public void urlsStoresAppsAndTheWebOverlayOpen() throws Exception
	{
		ShadowActivity activity = shadowOf(game);
		GameView.openUrl("http://127.0.0.1:9/news");
		runUntil(() -> activity.peekNextStartedActivity() != null);
		Intent url = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1:9/news", url.getAction() + " " + url.getDataString());

		GameView.showInYandexStore();
		Intent store = activity.getNextStartedActivity();
		assertEquals("market://details?id=" + game.getPackageName() + " com.yandex.store", store.getDataString() + " " + store.getPackage());

		ComponentName other = new ComponentName("com.example.other", "com.example.other.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(other);
		shadowOf(game.getPackageManager()).addIntentFilterForActivity(other, launcher);
		assertTrue(GameView.RunExternalApp("com.example.other"));
		assertEquals(other, activity.getNextStartedActivity().getComponent());
		assertFalse(GameView.RunExternalApp("com.example.missing"));

		GameView.openBrowserUrl(20, 40, 220, 240, "http://127.0.0.1:9/offer");
		runUntil(() -> ShadowDialog.getLatestDialog() != null);
		android.app.Dialog overlay = ShadowDialog.getLatestDialog();
		assertTrue(overlay.isShowing());
		assertEquals("http://127.0.0.1:9/offer", shadowOf((android.webkit.WebView) find(overlay.getWindow().getDecorView())).getLastLoadedUrl());
		GameView.hideBrowserUrl();
		runUntil(() -> !overlay.isShowing());
	}

	@Test
	public void aTouchBesideTheWebOverlayReachesTheEngineWhereItIs() throws Exception
	{
		// the page covers (10,20)-(110,120) of the window
		GameView.openBrowserUrl(20, 40, 220, 240, "http://127.0.0.1:9/offer");
		runUntil(() -> ShadowDialog.getLatestDialog() != null);
		android.app.Dialog overlay = ShadowDialog.getLatestDialog();

		overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 200, 0));
		overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 200, 0));

		assertEquals("[TouchBegan 0 300 400, TouchEnded 0 300 400]", ShadowEngine.calls.toString());
	}

	@Test
	public void zippedFilesUnzipToTheSameContent() throws Exception
	{
		File dir = Files.createTempDirectory("zip").toFile();
		new File(dir, "in").mkdirs();
		byte[] big = new byte[5000];
		for (int i = 0; i < big.length; i++)
			big[i] = (byte) i;
		Files.write(new File(dir, "in/a.dat").toPath(), "first".getBytes());
		Files.write(new File(dir, "in/b.dat").toPath(), big);

		Compress.zip(dir + "/in/", new String[] {"a.dat", "b.dat"}, dir + "/pack.zip");
		new Decompress(dir + "/pack.zip", dir + "/out/").unzip();

		assertArrayEquals("first".getBytes(), Files.readAllBytes(new File(dir, "out/a.dat").toPath()));
		assertArrayEquals(big, Files.readAllBytes(new File(dir, "out/b.dat").toPath()));
	}

	private static View find(View view)
	{
		if (view instanceof android.webkit.WebView)
			return view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
			{
				View found = find(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}
