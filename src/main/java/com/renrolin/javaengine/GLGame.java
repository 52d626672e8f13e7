/*
 * Renders the game through GameView on the GL thread. The first onDrawFrame initializes it and
 * marks GameApplication as Running, later frames call Step while the state is Running, and
 * onDestroy uninitializes it once. onSurfaceChanged records the display size and visible window
 * frame. Before every frame, updateAppDimensions turns these into the width, height, scale and
 * offset stored on GameApplication. A Paused state costs one skipped frame: it becomes Resume,
 * then Running on the next frame.
 */
package com.renrolin.javaengine;

import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.Display;
import android.view.WindowManager;

import com.renrolin.billing.utils.Logger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLGame implements GLSurfaceView.Renderer {

	public long time = 0;
	public short framerate = 0;
	public long fpsTime = 0;
	public long frameTime = 0;
	public float avgFPS = 0;
	
	private Rect rectangle = new Rect();
	private Point displaySize = new Point();
	private boolean GameInitialized = false;
	private boolean GameUninitialized = false;
	
	public static boolean shouldUpdateDisplaySize = false;

	public GLGame() {
		super();
		
		rectangle = new Rect();
		displaySize = new Point();
		
		// MAX_VALUE marks the display size as unknown, so the first onSurfaceChanged always
		// queries the display.
		displaySize.x = Integer.MAX_VALUE;
		displaySize.y = Integer.MAX_VALUE;

		GameUninitialized = false;
	}
	
	public void onDestroy() {
		try {
			// Guards against a second Uninitialize; only the initialization in onDrawFrame clears
			// it again.
			if (false == GameUninitialized) {
				GameUninitialized = true;
				GameView.Uninitialize();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl10, EGLConfig config) {
		Logger.e("GLGame", "onSurfaceCreated");

		// On the first surface the game is not yet initialized, so nothing runs here; later
		// surfaces reinitialize graphics.
		if (GameInitialized) {
			GameView.InitGraphics();
		}
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Logger.e("GLGame", "onSurfaceChanged");
		
		Rect r = new Rect();

		try {
			GameApplication.getInstance().getApp().findViewById(android.R.id.content).getWindowVisibleDisplayFrame(r);

			try {
				// shouldUpdateDisplaySize is not cleared here, so while it is set it forces a
				// re-query on every surface change.
				if (displaySize.x == Integer.MAX_VALUE || shouldUpdateDisplaySize) {
					WindowManager m = GameApplication.getInstance().getApp().getWindow().getWindowManager();
					Display d = m.getDefaultDisplay();
					
					if (GameApplication.getInstance().useImmersiveMode) {
						d.getRealSize(displaySize);
					} else {
						d.getSize(displaySize);
					}
				}
			} catch (Exception e) {
				// If the display query fails, the visible frame's right and bottom edges stand in
				// for the size.
				e.printStackTrace();
				displaySize.x = r.right;
				displaySize.y = r.bottom;
			} catch (Error e) {
				e.printStackTrace();
				displaySize.x = r.right;
				displaySize.y = r.bottom;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// If the outer lookup threw, r is still all zeros, and so is the stored rectangle.
		rectangle.left = r.left;
		rectangle.top = r.top;
		rectangle.right = r.right;
		rectangle.bottom = r.bottom;

		Logger.e("GLGame", "onSurfaceChanged - width: " + width + ", height: " + height);
		Logger.e("GLGame", "onSurfaceChanged - displaySize: " + displaySize);
		Logger.e("GLGame", "onSurfaceChanged - rectangleVisible: " + r);
	}
	
	@Override
	public void onDrawFrame(GL10 gl10) {
		updateAppDimensions();

		if (!GameInitialized) {
			boolean isES2 = GameView.detectOpenGLES20(GameApplication.getInstance().getApp());
			
			GameView.Initialize(GameApplication.getInstance().getWidth(), GameApplication.getInstance().getHeight(),
					GameApplication.getInstance().getLocale(), isES2);

			GameInitialized = true;
			GameUninitialized = false;
			
			GameApplication.getInstance().setGameState(GameApplication.GLGameState.Running);
		}

		GameApplication.GLGameState currentGameState = GameApplication.getInstance().getGameState();

		if (currentGameState == GameApplication.GLGameState.Paused) {
			GameApplication.getInstance().setGameState(GameApplication.GLGameState.Resume);
			return;
		} else if (currentGameState == GameApplication.GLGameState.Resume) {
			GameApplication.getInstance().setGameState(GameApplication.GLGameState.Running);
		}

		if (GameView.IsExiting()) {
			Logger.i("GLGame", "Uninitialize");
			Logger.i("GLGame", "App finish");
			GameApplication.getInstance().getApp().runOnUiThread(new Runnable() {
				public void run() {
					GameApplication.getInstance().getApp().finish();
				}
			});
		} else {
			if (currentGameState == GameApplication.GLGameState.Running) {
				GameView.Step();
			}
		}
	}

	private void updateAppDimensions() {
		int viewportWidth = GameView.GetAppWidth();
		int viewportHeight = GameView.GetAppHeight();
		
		// For a 1280-wide viewport on a 1920-wide display with the visible frame spanning 0 to
		// 1920, the divisor is 1920 and scaleX is about 0.667.
		float scaleX = (float) viewportWidth / (rectangle.right == displaySize.x ? rectangle.width() + rectangle.left : displaySize.x);
		float scaleY = (float) viewportHeight / (rectangle.bottom == displaySize.y ? rectangle.height() + rectangle.top : displaySize.y);

		GameApplication.getInstance().setWidth(displaySize.x);
		GameApplication.getInstance().setHeight(displaySize.y);
		GameApplication.getInstance().setScaleX(scaleX);
		GameApplication.getInstance().setScaleY(scaleY);
		// Offsets are the negated visible-frame origin, so a frame starting 48 pixels down gives
		// offsetY -48.
		GameApplication.getInstance().setOffsetX(-rectangle.left);
		GameApplication.getInstance().setOffsetY(-rectangle.top);
	}
}
