/*
 * Prepares game resources, optionally plays intro videos, and then shows a native GL game view in
 * a full-screen activity, passing key and touch input to it. onGameStart picks the resource path:
 * start at once, unpack bundled assets, or fetch and check expansion files through the expansion
 * downloader service. The unpacking callbacks end in onUnpackingCompleted, which plays videos
 * through playNextVideo until none are left, and setRendererAndStartGame then reveals the game
 * view. Input is turned into engine codes and queued on the render thread only while the
 * application state is Running and the game view is visible inside the root layout. Shared state
 * lives in the GameApplication singleton and in static flags; subclasses supply the error dialog
 * and download UI and may hook the intro video events.
 */
package com.renrolin.javaengine;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;

import com.renrolin.billing.IAPManager;
import com.renrolin.billing.utils.Logger;
import com.renrolin.javaengine.http.actions.ActionGameEvent;
import com.renrolin.javaengine.http.actions.ActionHttpRequest;
import com.renrolin.javaengine.services.IServiceCallbackListener;
import com.renrolin.javaengine.util.MemoryStatus;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * onCreate reads mIsBuildVerified, shouldForceLandskapeOrientation and zBufferDepth, so a subclass
 * must give them their values in field initializers or before calling super.onCreate.
 */
@SuppressLint("UnknownNullness")
@SuppressWarnings("deprecation")
public abstract class GameCoreActivity extends FragmentActivity implements EventListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, IDownloaderClient, UnpackResources.UnpackingListener, IServiceCallbackListener {

    /**
     * True between onPause and onResume; it defers the progress dialog, blocks resumeGame from
     * restarting the game view, and keeps a paused download from being continued.
     */
    private boolean mIsOnPaused;

    private static final String TAG = "GameCore";

    /**
     * Static, so it outlives the activity instance; onDestroy tears down the game view only when
     * this and isResourcesLoaded are both true.
     */
    public static boolean isPlayingVideoEnded = false;

    /**
     * Set in onUnpackingCompleted once the unpack step has reported back.
     */
    public static boolean isResourcesLoaded;

    /**
     * Set when unpacking is prepared while the activity is paused, so onResume shows the dialog
     * instead of showing a fragment in the background.
     */
    protected boolean shouldCreateProgressDialog = false;

    private ProgressDialogFragment mProgressDialog;

	/**
	 * Removed from the root layout when unpacking completes; while it is null,
	 * setExpansionControlsVisible changes nothing.
	 */
	protected ViewGroup mStartSplashContainer;
	protected UnpackResources unpackObject;
	protected RelativeLayout mRootLayout = null;
    /**
     * The download views are expected to be assigned by initializeDownloadUI; the downloader
     * callbacks below use them without null checks, so they must exist before those callbacks
     * arrive.
     */
    protected ProgressBar mPB;
    protected TextView mStatusText;
    protected TextView mProgressFraction;
    protected TextView mProgressPercent;
    protected TextView mAverageSpeed;
    protected TextView mTimeRemaining;
    protected View mCellMessage;
    protected Button mPauseButton;
    protected Button mWiFiSettingsButton;
    protected ViewGroup mExpansionDownloadLayout;

    public static final int IMMERSIVE_MODE_SDK_VERSION = 19;
	/**
	 * Index into IntroVideos; playNextVideo increments it before use and onUnpackingCompleted
	 * resets it to 0.
	 */
	private int currentIntroVideo = 0;

	/**
	 * Playback position saved in onPause and restored by resumeGame; cleared when the game starts.
	 */
	private int currentPositionVideoPause = 0;
    private VideoView mVideoView = null;

	/**
	 * Registered in onCreate and unregistered in onDestroy; its ScreenLocked flag keeps the game
	 * view paused while the screen stays locked.
	 */
	private ScreenReceiver mScreenReceiver = null;

	/**
	 * Passed to the GameView constructor in onCreate.
	 */
	protected int zBufferDepth = 0;

	protected boolean shouldForceLandskapeOrientation = true;

    /**
     * When false, onGameStart skips all resource work and starts the game straight away.
     */
    protected boolean needExpansionFiles = true;

    /**
     * When false, onCreate shows the license error dialog and returns before any view, receiver or
     * listener is set up.
     */
    protected boolean mIsBuildVerified = true;

	/**
	 * Called when the intro video list is exhausted or absent; it can run more than once, and only
	 * the first call that finds the game view hidden attaches the renderer.
	 */
	public void setRendererAndStartGame() {
		isPlayingVideoEnded = true;
		currentPositionVideoPause = 0;
		GameView gameView = GameApplication.getInstance().gameView;
		// Only setRendererAndStartGame makes the view visible, so the visibility test keeps
		// setRenderer from running a second time; the tag lookup checks the view is still in this
		// activity's root layout.
		if (gameView != null && gameView.getVisibility() != View.VISIBLE && mRootLayout != null && mRootLayout.findViewWithTag(gameView.getTag()) != null) {
            // The video view is removed so it no longer covers the game, and nulled so onPause and
            // resumeGame stop touching it.
            if (mVideoView != null && mRootLayout != null && mRootLayout.findViewWithTag(mVideoView.getTag()) != null) {
                mRootLayout.removeView(mVideoView);
				mVideoView = null;
			}
			gameView.setRenderer(gameView.getRender());
            gameView.getHolder().setFormat(PixelFormat.RGBA_8888);
			gameView.setVisibility(View.VISIBLE);
		}
		if (gameView != null) {
			// Focus is requested on every call so key events reach the game view even when it was
			// already visible.
			gameView.requestFocus();
		}
	}

	/**
	 * Advances to the next intro video or starts the game. With two videos, the first completion
	 * moves the index to 1 and plays it; the next completion makes it 2, which is not below 2, so
	 * setRendererAndStartGame runs.
	 */
	private void playNextVideo() {
        currentIntroVideo++;
        if (mVideoView != null && currentIntroVideo < GameApplication.getInstance().IntroVideos.length) {
            try {
				Logger.i("GameCoreActivity", "Video set: " + GameApplication.getInstance().IntroVideos[currentIntroVideo]);
                mVideoView.stopPlayback();
				if (mVideoView.getVisibility() == View.VISIBLE) {
					mVideoView.setVisibility(View.INVISIBLE);
				}
                mVideoView.setVideoURI(Uri.parse(GameApplication.getInstance().IntroVideos[currentIntroVideo]));
				if (mVideoView.getVisibility() == View.INVISIBLE) {
					mVideoView.setVisibility(View.VISIBLE);
				}
                mVideoView.start();
				onIntroVideoStart();
            } catch (Exception e) {
                e.printStackTrace();
				Logger.i("GameCoreActivity","Exception Video set: " + currentIntroVideo);
                playNextVideo();
            } catch (Error e) {
                e.printStackTrace();
				Logger.i("GameCoreActivity","Error Video set: " + currentIntroVideo);
                playNextVideo();
            }
        } else {
            setRendererAndStartGame();
        }
    }

    /**
     * Runs the finish hook before advancing, so a subclass sees the end of the current video
     * before the next one starts.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
		Logger.i("GameCoreActivity", "Video finished");
		onIntroVideoFinish();
        playNextVideo();
    }

    /**
     * Returning true marks the error as handled, so the media player does not also call
     * onCompletion and advance a second time.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.i("GameCoreActivity", "Video playing error");
        playNextVideo();
        return true;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is added, hence before
		// super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Logger.e("GameActivity", "onCreate");
		
		if (!mIsBuildVerified)
        {
            showErrorDialog(getResources().getString(R.string.text_error_dialog_license_header),
                   getResources().getString(R.string.text_error_dialog_license_content), true);
            // Returning here leaves the root layout, screen receiver, event listeners and game
            // view uncreated, which the onStart and onStop guards account for.
            return;
        }
        if (shouldForceLandskapeOrientation) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// A root layout assigned earlier by a subclass is kept; otherwise a black, full-size
		// RelativeLayout is made.
		if (mRootLayout == null) {
			mRootLayout = new RelativeLayout(this);
			mRootLayout.setBackgroundColor(0xFF000000);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mRootLayout.setLayoutParams(lp);
		}
		setContentView(mRootLayout);

		// The activity is registered with the singleton only when none is registered yet;
		// resumeGame repeats this check.
		if (GameApplication.getInstance().getApp() == null) {
			GameApplication.getInstance().setApp(GameCoreActivity.this);
		}
		
		// These three events are handled in EventOccured and unsubscribed in onDestroy.
		GameEventHandler.getInstance().addEventListener(this, "ShowKeyboard");
		GameEventHandler.getInstance().addEventListener(this, "HideKeyboard");
		GameEventHandler.getInstance().addEventListener(this, "OpenUrl");

		// Input handlers ignore events until the state later becomes Running.
		GameApplication.getInstance().setGameState(GameApplication.GLGameState.Initialized);
		IntentFilter actionsFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		actionsFilter.addAction(Intent.ACTION_SCREEN_OFF);
		actionsFilter.addAction(Intent.ACTION_USER_PRESENT);
		mScreenReceiver = new ScreenReceiver();
		registerReceiver(mScreenReceiver, actionsFilter);

		// The game view is created hidden and tagged; the tag is how the input and lifecycle
		// methods confirm it is still inside mRootLayout, and it stays hidden until
		// setRendererAndStartGame.
		GameApplication.getInstance().gameView = new GameView(this, zBufferDepth);
		GameApplication.getInstance().gameView.setTag("ViewGLRender");
		GameApplication.getInstance().gameView.setVisibility(View.INVISIBLE);
		mRootLayout.addView(GameApplication.getInstance().gameView);		
	}

    /**
     * Chooses how resources are prepared: start at once, unpack bundled assets, or use expansion
     * files. A disk-space check runs before either unpacking path, and a shortfall stops the flow
     * with an alert.
     */
    public void onGameStart()
    {
        Logger.i(TAG,"game started");
        if (!needExpansionFiles) {
            setRendererAndStartGame();
            return;
        }
        long assetsfilesize = 0;
        // available() serves as the size estimate for each asset; an asset that fails to open is
        // skipped and counts as zero.
        if (GameApplication.getInstance().IsLoadFromAssets) {
            AssetManager assetManager = getAssets();
            for(String filename : GameApplication.getInstance().NeedCopyResources) {
                InputStream in = null;
                try {
                    in = assetManager.open(filename);
                    assetsfilesize += in.available();
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            // xAPKS is static and must be filled before this runs on the expansion file path.
            for (XAPKFile xf : xAPKS) {
                assetsfilesize += xf.mFileSize;
            }
        }
        // Needed space is 1.3 times the resource size minus free external space. With 100 MB of
        // resources, 130 MB is needed: 120 MB free leaves a 10 MB shortfall and the alert, while
        // 200 MB free gives -70 MB and unpacking goes ahead.
        long assetsAvailableSize = (long) (assetsfilesize * 1.3);
		long externalAvailableSize = MemoryStatus.getAvailableExternalMemorySize();
        assetsAvailableSize = assetsAvailableSize - externalAvailableSize;
        if (assetsAvailableSize > 0) {
            // The dialog receives the shortfall in bytes; no unpacking or download is started on
            // this branch.
            AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(assetsAvailableSize);
            alertDialogFragment.show(getSupportFragmentManager(), "MemorySizeAlertDialog");
        }
        else
        {//there is enough space to unpack assets here
            if (GameApplication.getInstance().IsLoadFromAssets) {
                unpackObject = new UnpackResources(this);
                unpackObject.execute();
            }
            else {
                // Build an Intent to start this activity from the Notification
                if (expansionFilesDelivered()) {
                    Logger.i(TAG," expansionFilesDelivered ");
                    validateXAPKZipFiles();
                } else {
                    try {
                        // The downloader notification reopens this activity; CLEAR_TOP with
                        // SINGLE_TOP brings back the existing instance instead of stacking a new
                        // one.
                        Intent notifierIntent = new Intent(this, getClass());
                        notifierIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifierIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                        // Start the download service (if required)
                        int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(
                                this, pendingIntent, ExpansionsDownloaderService.class);


                        // Any result other than NO_DOWNLOAD_REQUIRED means the service was
                        // started, so only the download UI is built and extraction waits for a
                        // later download state.
                        if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {

                            initializeDownloadUI(startResult);

                        } else {
                            // Nothing needs fetching, so the UI is built with 0 and extraction
                            // starts right away.
                            initializeDownloadUI(0);
                            validateXAPKZipFiles();
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

	public ViewGroup getRootViewGroup()
	{
		return mRootLayout;
	}

	/**
	 * Forwards a key press only while the game runs and its view is visible in the root layout.
	 * Volume keys change the music stream directly, Home goes to the system, Search is swallowed,
	 * and every other key is queued as an engine code.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, final KeyEvent event) {
        if (GameApplication.getInstance().getGameState() != GameApplication.GLGameState.Running) {
            return super.onKeyDown(keyCode, event);
        }
        final GameView gameView = GameApplication.getInstance().gameView;
		if (gameView == null || gameView.getVisibility() != View.VISIBLE || mRootLayout == null || mRootLayout.findViewWithTag(gameView.getTag()) == null) {
			return super.onKeyDown(keyCode, event);
		}

		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
	    {
	        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	        return true;
	    }

	    if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
	    {
	        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	        return true;
	    }

	    // Keys not listed below are still forwarded, with value 0.
	    int keyValue = 0;

	    if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (event.getAction() == 6 /* IME_ACTION_DONE */))
	    {
	        keyValue = 13;
	    }
	    else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL)
	    {
	        keyValue = 8;
	    }
	    else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
	    {
	    	keyValue = 27;
	    }
	    else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			return super.onKeyDown(keyCode, event);
		}
	    else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			keyValue = 1073741906;
	    }
	    else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
	    {
	    	return true;
	    }
	    final int keyValueFinal = keyValue;
		if (gameView != null && GameApplication.getInstance().getGameState() == GameApplication.GLGameState.Running) {
            // queueEvent runs the engine call on the render thread, so input does not race the
            // renderer.
            gameView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    GameView.KeyDown(keyValueFinal);
                }
            });
			return true;
		}
		else {
            return super.onKeyDown(keyCode, event);
        }
	}

	/**
	 * Mapped keys (Enter or the IME actions, Delete, Back, Menu) are released through KeyUp with
	 * their engine code; every other key goes to KeyChar with its Unicode character, which is how
	 * typed text reaches the engine.
	 */
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (GameApplication.getInstance().getGameState() != GameApplication.GLGameState.Running) {
            return super.onKeyUp(keyCode, event);
        }
        GameView gameView = GameApplication.getInstance().gameView;
		if (gameView == null || gameView.getVisibility() != View.VISIBLE || mRootLayout == null || mRootLayout.findViewWithTag(gameView.getTag()) == null) {
			return super.onKeyUp(keyCode, event);
		}
    	int keyValue = 0;
		int keyChar = 0;
		// Used as it stands: true for the mapped keys, choosing KeyUp over KeyChar in the queued
		// runnable.
		boolean isKeyDown = false;

    	// getUnicodeChar returns 0 for keys that produce no character, so such keys reach KeyChar
    	// as 0.
    	keyChar = event.getUnicodeChar();

		if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
				|| (event.getAction() == 6 /* IME_ACTION_DONE */)
				|| (event.getAction() == 2 /* IME_ACTION_GO */))
		{
			keyValue = 13;
			keyChar = 0;
			isKeyDown = true;
		}
        else if (event.getKeyCode()  == KeyEvent.KEYCODE_DEL)
		{
			keyValue = 8;
			keyChar = 0;
			isKeyDown = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back sets both value and character to 27, but isKeyDown is true, so only KeyUp(27)
			// is sent.
			keyValue = 27;
			keyChar = 27;
			isKeyDown = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_HOME) {
			return super.onKeyDown(keyCode, event);
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU) {
			keyValue = 1073741906;
			keyChar = 0;
			isKeyDown = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}

		final boolean isKeyDownKeyFinal = isKeyDown;
        final int keyValueFinal = keyValue;
		final int keyCharFinal  = keyChar;
		if (gameView != null && GameApplication.getInstance().getGameState() == GameApplication.GLGameState.Running) {
            gameView.queueEvent(new Runnable() {
                @Override
                public void run() {
					if (isKeyDownKeyFinal) {
                        GameView.KeyUp(keyValueFinal);
                    }
                    else {
                        GameView.KeyChar(keyCharFinal);
                    }
                }
            });
			return true;
		}
		else {
            return super.onKeyUp(keyCode, event);
        }
    }

	/**
	 * Turns touches into engine pointer events: each press and lift sends only the pointer that
	 * changed, while a move sends every active pointer. Coordinates are mapped to game space
	 * before queuing.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        if (GameApplication.getInstance().getGameState() != GameApplication.GLGameState.Running) {
            return super.onTouchEvent(event);
        }
        final GameView gameView = GameApplication.getInstance().gameView;
		if (gameView == null || gameView.getVisibility() != View.VISIBLE || mRootLayout == null || mRootLayout.findViewWithTag(gameView.getTag()) == null) {
			return super.onTouchEvent(event);
		}
		int action = event.getAction();
        // Masking removes the pointer index bits, so a second finger's POINTER_DOWN or POINTER_UP
        // matches the cases below.
        int actionCode = action & MotionEvent.ACTION_MASK;
        switch (actionCode) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// For a press, getActionIndex picks the pointer that went down; its id, not its
				// index, is sent so the engine can follow it across events.
				int pointerIndex = event.getActionIndex();
				final int touchBeganId = event.getPointerId(pointerIndex);
				final int touchBeganX = eventXToGameX(event.getX(pointerIndex));
				final int touchBeganY = eventYToGameY(event.getY(pointerIndex));
				if (GameApplication.getInstance().getGameState() != GameApplication.GLGameState.Running) {
					return super.onTouchEvent(event);
				}
                gameView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
						GameView.TouchBegan(touchBeganId, touchBeganX, touchBeganY);
                    }
                });
				return true;
			case MotionEvent.ACTION_MOVE:
				if (GameApplication.getInstance().getGameState() != GameApplication.GLGameState.Running) {
					return super.onTouchEvent(event);
				}
				// A move event carries positions for every pointer on screen, so one TouchMoved is
				// queued per pointer.
				for (pointerIndex = 0; pointerIndex < event.getPointerCount(); pointerIndex++) {
					final int touchMovedId = event.getPointerId(pointerIndex);
					final int touchMovedX = eventXToGameX(event.getX(pointerIndex));
					final int touchMovedY = eventYToGameY(event.getY(pointerIndex));
					gameView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
							GameView.TouchMoved(touchMovedId, touchMovedX, touchMovedY);
                        }
                    });
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// The system UI flags are reapplied on every lift, before the event is forwarded.
				trySetImmersiveMode();
				pointerIndex = event.getActionIndex();
				final int touchEndedId = event.getPointerId(pointerIndex);
				final int touchEndedX = eventXToGameX(event.getX(pointerIndex));
				final int touchEndedY = eventYToGameY(event.getY(pointerIndex));
				if (GameApplication.getInstance().getGameState() != GameApplication.GLGameState.Running) {
					return super.onTouchEvent(event);
				}
                gameView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
						GameView.TouchEnded(touchEndedId, touchEndedX, touchEndedY);
                    }
                });
				return true;
		    // Other actions are consumed without being forwarded.
		    default:
		    	return true;
        }
	}

	/**
	 * Game x is (eventX + offsetX) * scaleX, truncated toward zero; for example x 100, offset 20
	 * and scale 0.5 give 60. The y mapping below works the same way.
	 */
	private int eventXToGameX(float eventX) {
		return (int) ((eventX + GameApplication.getInstance().getOffsetX()) * GameApplication.getInstance().getScaleX());
	}

	private int eventYToGameY(float eventY) {
		return (int) ((eventY + GameApplication.getInstance().getOffsetY()) * GameApplication.getInstance().getScaleY());
	}

	/**
	 * Pauses the intro video and the game view. When the screen is locked and the game is already
	 * Paused, only the superclass pause runs.
	 */
	@Override
	protected void onPause() {
        mIsOnPaused = true;
        Logger.i(TAG,"onPause");
		if (mScreenReceiver != null && mScreenReceiver.ScreenLocked && GameApplication.getInstance().getGameState() == GameApplication.GLGameState.Paused) {
			super.onPause();
			return;
		}
		super.onPause();

        // One second later the singleton's screen-lock flag is cleared; resumeGame sets it back to
        // true when it resumes the game view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GameApplication.getInstance().setScreenLock(false);
            }
        }, 1000);

		try {
			if (mVideoView != null && mVideoView.isPlaying()) {
				mVideoView.pause();
				currentPositionVideoPause = mVideoView.getCurrentPosition();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		final GameView gameView = GameApplication.getInstance().gameView;
		// The Paused check keeps the game view from being paused again when the game state is
		// already Paused.
		if (gameView != null && gameView.getVisibility() == View.VISIBLE && mRootLayout != null && mRootLayout.findViewWithTag(gameView.getTag()) != null && GameApplication.getInstance().getGameState() != GameApplication.GLGameState.Paused) {
			if (GameView.IsKeyboardShown) {
				hideKeyboard(this);
				// hideKeyboard clears this flag, so it is set back to true to remember the
				// keyboard was open; resumeGame reads it and reopens the keyboard.
				GameView.IsKeyboardShown = true;
			}
			gameView.onPause();
		}
	}

    /**
     * Restarts the intro video at the saved position if one exists, then resumes the game view
     * only when the activity is not paused and the screen is not locked. It relies on
     * mScreenReceiver having been created in onCreate.
     */
    protected void resumeGame()
	{
		final GameView gameView = GameApplication.getInstance().gameView;
        try {
			if (mVideoView != null) {
				mVideoView.seekTo(currentPositionVideoPause);
                mVideoView.start();
				onIntroVideoStart();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (gameView != null && gameView.getVisibility() == View.VISIBLE && mRootLayout != null && mRootLayout.findViewWithTag(gameView.getTag()) != null && !mIsOnPaused && !mScreenReceiver.ScreenLocked) {
			if (GameApplication.getInstance().getApp() == null) {
				GameApplication.getInstance().setApp(GameCoreActivity.this);
			}
            // Marks the screen-lock flag before resuming; onPause clears it again one second after
            // pausing.
            GameApplication.getInstance().setScreenLock(true);
			gameView.onResume();
			if (GameView.IsKeyboardShown) {
				GameView.IsKeyboardShown = false;
				// The keyboard is reopened through the event bus, which EventOccured turns into
				// showKeyboard.
				GameEventHandler.getInstance().postEvent("ShowKeyboard");
			}
		}
	}


	/**
	 * Also called from onResume when onUnpackingPrepared deferred the dialog.
	 */
	protected void createProgressDialog() {
        mProgressDialog  = ProgressDialogFragment.newInstance();
        mProgressDialog.show(getSupportFragmentManager(), "ProgressDialog");
    }

	@Override
	protected void onResume() {
        // Cleared first so that resumeGame and the download continue check both see the activity
        // as active.
        mIsOnPaused = false;
        if (shouldCreateProgressDialog) {
            shouldCreateProgressDialog = false;
            createProgressDialog();
        }
        Logger.i(TAG,"onResume");
        if (mStatePaused && !mIsOnPaused && (mRemoteService != null)) {
            mRemoteService.requestContinueDownload();
        }
        resumeGame();
		super.onResume();
	}

	@Override
	protected void onStart() {
        // The stub connects here and disconnects in onStop, so downloader callbacks arrive only
        // while the activity is started.
        if(null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(this);
        }
		super.onStart();
		// An unverified build set nothing up in onCreate, the task manager included.
		if (!mIsBuildVerified) return;
		GameApplication.getInstance().onStart(this);
		Logger.i(TAG, "onStart");
		// Registers for service callbacks before the task manager resumes, so results it delivers
		// on resume reach onServiceCallback.
		GameApplication.getInstance().getServiceTaskManager().addListener(GameCoreActivity.this);
		GameApplication.getInstance().getServiceTaskManager().onResume();
	}

	@Override
	protected void onStop() {
		GameApplication.getInstance().onStop();
        if(null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(this);
        }
        Logger.e(TAG,"onStop");
		super.onStop();
		if (!mIsBuildVerified) return;
		// Removing the listener stops onServiceCallback from reaching a stopped activity.
		GameApplication.getInstance().getServiceTaskManager().removeListener(GameCoreActivity.this);
	}
	
	/**
	 * The game view is destroyed and the views removed only when resources were loaded and the
	 * game started. A running unpack task is cancelled, and the event listeners and screen
	 * receiver registered in onCreate are released.
	 */
	@Override
	protected void onDestroy() {
		Logger.e("GameActivity", "onDestroy");
		IAPManager.onDestroy();
		if (GameCoreActivity.isResourcesLoaded && isPlayingVideoEnded) {
			final GameView gameView = GameApplication.getInstance().gameView;
			if (gameView != null) {
				gameView.onDestroy();
			}
			mRootLayout.removeAllViews();
		}
        try {
            if (unpackObject != null) {
                // The reference is dropped after cancelling, and any exception from cancelling is
                // only printed so destruction can continue.
                unpackObject.cancel(true);
                unpackObject = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
		GameEventHandler.getInstance().removeEventListener(this, "ShowKeyboard");
		GameEventHandler.getInstance().removeEventListener(this, "HideKeyboard");
		GameEventHandler.getInstance().removeEventListener(this, "OpenUrl");
		if (mScreenReceiver != null) {
			unregisterReceiver(mScreenReceiver);
		}
		super.onDestroy();
	}

	/**
	 * SHOW_FORCED keeps the keyboard up until hideKeyboard runs; the flag lets onPause and
	 * resumeGame restore it.
	 */
	public void showKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(GameApplication.getInstance().gameView, InputMethodManager.SHOW_FORCED);
		GameView.IsKeyboardShown = true;
	}

	public void hideKeyboard(Context context)
	{
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		final GameView gameView = GameApplication.getInstance().gameView;
		if (gameView != null) {
			// The game view gets focus first and its window token is used to close the keyboard.
			gameView.requestFocus();
			imm.hideSoftInputFromWindow(gameView.getWindowToken(), 0);
		}
		GameView.IsKeyboardShown = false;
	}

	/**
	 * Called from onCreate with showFinishButton true when the build is not verified.
	 */
	protected abstract void showErrorDialog(String title, String content, boolean showFinishButton);

	/**
	 * Receives the result of startDownloadServiceIfRequired, or 0 when no download is needed; it
	 * should assign the download views and stub used by the downloader callbacks.
	 */
	protected abstract void initializeDownloadUI(int startResult);

    /**
     * Empty hooks for subclasses, called when a video starts, is skipped by touch or Back, or
     * completes.
     */
    protected void onIntroVideoStart() {}
    protected void onIntroVideoSkip() {}
    protected void onIntroVideoFinish() {}

	/**
	 * Dispatches on the intent action's class name. HTTP results are repacked into a bundle with
	 * the response bytes, status code and the two pointer values, then sent as the named event;
	 * game events pass their bundle on unchanged.
	 */
	@Override
	public void onServiceCallback(int reqType, Intent intent, int responseCode,Bundle resultData) {
		String action = intent.getAction();
		Logger.e("GameCoreActivity", "onServiceCallback ActionHttpRequest action: " + action);
		if (action.equals(ActionHttpRequest.class.getName())) {
			// Other response codes are dropped without any event.
			if (responseCode == 0 || responseCode == 2 || responseCode == 1) {
				if (null == resultData)
					return;

				String event = resultData.getString("_event");
				Bundle params = resultData.getBundle("_params");

				if(params == null) {
					// Without params the event is still dispatched, with a null bundle.
					GameEventHandler.getInstance().processEvents(event, null);
					return;
				}

				String response = params.getString("param_response");
				// A null or empty response becomes an empty byte array; getBytes uses the platform
				// default charset.
				byte [] responseData = TextUtils.isEmpty(response) ? "".getBytes() : response.getBytes();
				// Missing entries default to 0.
				int responseCodeObject = params.getInt("param_response_code", 0);
				long serverObject = params.getLong("param_server", 0);
				long userDataObject = params.getLong("param_user_data", 0);
				Logger.e("GameCoreActivity", "onServiceCallback RESULT_SUCCESS ActionHttpRequest response: " + response);
				Bundle unity3DParams = new Bundle();
				unity3DParams.putInt("_statusCode", responseCodeObject);
				unity3DParams.putLong("_ptrServer", serverObject);
				unity3DParams.putLong("_ptrUserObject", userDataObject);
				unity3DParams.putByteArray("_responseData", responseData);
				GameEventHandler.getInstance().processEvents(event, unity3DParams);
			}
		} else if (action.equals(ActionGameEvent.class.getName()) && (null != resultData)) {
			try {
				String gameEvent = resultData.getString("_event");
				Bundle gameEventParams = resultData.getBundle("_params");
				GameEventHandler.getInstance().processEvents(gameEvent, gameEventParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles the three events subscribed in onCreate. OpenUrl opens the _url value with
	 * ACTION_VIEW; an empty bundle or empty URL does nothing, and any exception, including a
	 * missing handler activity, is caught and printed.
	 */
	@Override
	public void EventOccured(String eventName, Bundle params) {
		if (eventName.equals("ShowKeyboard")) {
			showKeyboard(this);
		} else if (eventName.equals("HideKeyboard")) {
			hideKeyboard(this);
		}
        if (eventName.equals("OpenUrl") && (null != params)) {
            try {
                if (params.size() > 0) {
                    String url = params.getString("_url");
                    if (url.length() > 0) {
                        Intent iAction = new Intent(Intent.ACTION_VIEW);
                        iAction.setData(Uri.parse(url));
                        startActivity(iAction);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

	/**
	 * Builds external-storage paths of the form
	 * <storage>/Android/obb/<package>/main.<version>.<package>.obb, and the same with patch. A
	 * version of 0 or below is skipped, only existing regular files are returned, and the array is
	 * empty when storage is not mounted. For example, main version 3 of package p gives
	 * .../Android/obb/p/main.3.p.obb.
	 */
	@SuppressWarnings("StringConcatenationInLoop")
    protected static String[] getAPKExpansionFiles(Context ctx, int mainVersion, int patchVersion) {
        String packageName = ctx.getPackageName();
        Vector<String> ret = new Vector<>();
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // Build the full path to the app's expansion files
            File root = Environment.getExternalStorageDirectory();
            File expPath = new File(root.toString() + EXP_PATH + packageName);

            // Check that expansion file path exists
            if (expPath.exists()) {
                if ( mainVersion > 0 ) {
                    String strMainPath = expPath + File.separator + "main." + mainVersion + "." + packageName + ".obb";
                    File main = new File(strMainPath);
                    if ( main.isFile() ) {
                            ret.add(strMainPath);
                    }
                }
                if ( patchVersion > 0 ) {
                    String strPatchPath = expPath + File.separator + "patch." + patchVersion + "." + packageName + ".obb";
                    File main = new File(strPatchPath);
                    if ( main.isFile() ) {
                            ret.add(strPatchPath);
                    }
                }
            }
        }
        String[] retArray = new String[ret.size()];
        ret.toArray(retArray);
        return retArray;
    }

    /**
     * One expected expansion file; its size is used both in the disk-space estimate and in the
     * delivered check, which requires an exact match.
     */
    public static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        public XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    /**
     * Switches the screen to extraction and starts unpacking once. The null check keeps repeated
     * calls, from the delivered check or the download state, from starting a second task.
     */
    void validateXAPKZipFiles() {
        // Pending connection tests are dropped, since the download no longer needs to be
        // continued.
        handler.removeMessages(MSG_TEST_CONNECTION);
        setExpansionControlsVisible( false );

        if (mPB != null)
        {
            mPB.setIndeterminate(true);
        }

        if (mStatusText != null)
        {
            mStatusText.setText(R.string.text_extracting_files);
        }

        if (unpackObject == null) {
            unpackObject = new UnpackResources(this);
            unpackObject.execute();
        }
    }

    /**
     * Static and expected to be set by a subclass before onGameStart on the expansion file path.
     */
    public static XAPKFile[] xAPKS;

    /**
     * Created in onServiceConnected; stays null until the service binds, which the connection test
     * checks for.
     */
    protected IDownloaderService mRemoteService;

    protected IStub mDownloaderClientStub;

    /**
     * mState holds the last downloader state; mStatePaused holds whether that state counts as
     * paused and is read by onResume and the connection test.
     */
    protected int mState;
    protected boolean mStatePaused;

    public static final String EXP_PATH = "/Android/obb/";
    public static final int MSG_TEST_CONNECTION = 1002;
    public static final int MSG_TEST_CONNECTION_DELAY = 5000;

    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that builds
     * the activity. A connection test asks a connected service to continue a paused download while
     * the activity is in the foreground.
     */
    protected final Handler handler = new Handler() {
        @Override
        @SuppressWarnings("SwitchIntDef")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TEST_CONNECTION:
                    if (mRemoteService == null) {
                        // Connection not established yet
                        return;
                    }
                    if (mStatePaused && !mIsOnPaused) {
                        mRemoteService.requestContinueDownload();
                    }
                    break;
            }
        }
    };

    /**
     * The status text changes only on a real state change; mStatusText must exist by then.
     */
    private void setState(int newState) {
        if (mState != newState) {
            mState = newState;
            mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
    }

    private void setPausedState(boolean paused) {
        mStatePaused = paused;
    }

    @Override
    public void onServiceConnected(Messenger m) {
        // The service gets this client's messenger so it can send state and progress updates back.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
        mDownloaderClientStub.connect(this);

        Logger.i("GameCoreActivity", "onServiceConnected");
    }

    /**
     * Schedules a test 5000 ms ahead; several may be queued, and validateXAPKZipFiles removes all
     * of them.
     */
    private void messageTestConnection() {
        Message msg = handler.obtainMessage();
        msg.what = MSG_TEST_CONNECTION;
        handler.sendMessageDelayed(msg, MSG_TEST_CONNECTION_DELAY);
    }

    /**
     * Maps a downloader state to dashboard visibility, bar mode and paused flag. States 1 to 3 run
     * with an indeterminate bar, 4 with a determinate one, 5 goes straight to extraction, 7 is
     * paused, and the listed group hides the dashboard and schedules a connection test. Any other
     * state counts as paused with an indeterminate bar. showCellMessage is never set true here, so
     * the cell message always ends up GONE.
     */
    @Override
    public void onDownloadStateChanged(int newState) {
        // After state 16, states 2 and 3 are stored without updating the UI
        if (mState == 16
                && (newState == 3 || newState == 2)) {
            mState = newState;
            return;
        }
        setState(newState);
        boolean showDashboard = true;
        boolean showCellMessage = false;
        boolean paused;
        boolean indeterminate;
        switch (newState) {
            case 1:
            case 2:
            case 3:
                paused = false;
                indeterminate = true;
                break;
            case 4:
                paused = false;
                indeterminate = false;
                break;
            case 5:
                validateXAPKZipFiles();
                return;
            case 7:
                paused = true;
                indeterminate = false;
                break;
            case 8:
            case 9:
            case 12:
            case 14:
            case 15:
            case 16:
            case 18:
            case 19:
                messageTestConnection();
                paused = true;
                showDashboard = false;
                indeterminate = false;
                break;
            default:
                paused = true;
                indeterminate = true;
        }
        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.INVISIBLE;
        // The progress bar's visibility stands for the whole dashboard, so the four labels are
        // toggled only when the bar differs.
        if (mPB.getVisibility() != newDashboardVisibility) {
            mProgressFraction.setVisibility(newDashboardVisibility);
            mProgressPercent.setVisibility(newDashboardVisibility);
            mAverageSpeed.setVisibility(newDashboardVisibility);
            mTimeRemaining.setVisibility(newDashboardVisibility);
            mPB.setVisibility(newDashboardVisibility);
        }
        int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
        if (mCellMessage.getVisibility() != cellMessageVisibility) {
            mCellMessage.setVisibility(cellMessageVisibility);
        }

        mPB.setIndeterminate(indeterminate);
        setPausedState(paused);
    }

    /**
     * Updates speed, time remaining and progress.
     */
    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        mAverageSpeed.setText("(" + getString(R.string.kilobytes_per_second, Helpers.getSpeedString(progress.mCurrentSpeed)) + ")");
        mTimeRemaining.setText(getString(R.string.time_remaining, Helpers.getTimeRemaining(progress.mTimeRemaining)));

        progress.mOverallTotal = progress.mOverallTotal;
        // Shifting right by 8 divides by 256 so byte counts fit the int ProgressBar range; 3 GB,
        // or 3,221,225,472 bytes, becomes 12,582,912.
        mPB.setMax((int) (progress.mOverallTotal >> 8));
        mPB.setProgress((int) (progress.mOverallProgress >> 8));
        // The percentage uses the full long values with integer division, so 512 of 2048 bytes
        // shows 25%.
        mProgressPercent.setText(Long.toString(progress.mOverallProgress
                * 100 /
                progress.mOverallTotal) + "%");
        mProgressFraction.setText(Helpers.getDownloadProgressString
                (progress.mOverallProgress,
                        progress.mOverallTotal));
    }

    /**
     * Hides or shows the download labels and cell message but not the progress bar, which stays in
     * place to show extraction.
     */
    private void setExpansionControlsVisible( boolean visible )
    {
        if (mStartSplashContainer != null)
        {
            int visibility = visible ? View.VISIBLE : View.INVISIBLE;
            mProgressFraction.setVisibility(visibility);
            mProgressPercent.setVisibility(visibility);
            mAverageSpeed.setVisibility(visibility);
            mTimeRemaining.setVisibility(visibility);
            mCellMessage.setVisibility(visibility);
        }
    }

    /**
     * True only when every expected file exists at its expected size; an empty xAPKS array gives
     * true.
     */
    boolean expansionFilesDelivered() {
        for (XAPKFile xf : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(this,
                    xf.mIsMain,
                    xf.mFileVersion);
            if (!Helpers.doesFileExist(this,
                    fileName, xf.mFileSize, false))
                return false;
        }
        return true;
    }

    /**
     * Only the bundled-asset path shows a dialog. While paused, it is deferred to onResume so no
     * fragment is shown in the background.
     */
    @Override
    public void onUnpackingPrepared() {
        if (GameApplication.getInstance().IsLoadFromAssets) {
            if (mIsOnPaused) {
                shouldCreateProgressDialog = true;
            } else {
                createProgressDialog();
            }
        }
    }

    /**
     * Dismisses the progress dialog, removes the splash, marks resources loaded, and then plays
     * the first intro video or starts the game. If anything throws, playNextVideo takes over,
     * either trying the next video or starting the game.
     */
    @Override
    public void onUnpackingCompleted() {
        shouldCreateProgressDialog = false;
        try {
            if (mProgressDialog != null) {
                // dismissAllowingStateLoss allows dismissal after the activity state has been
                // saved.
                mProgressDialog.dismissAllowingStateLoss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mStartSplashContainer != null) {
            mRootLayout.removeView(mStartSplashContainer);
        }
        try {
            GameCoreActivity.isResourcesLoaded = true;
            if (GameApplication.getInstance().IntroVideos != null && GameApplication.getInstance().IntroVideos.length > 0) {
                if (mVideoView == null) {
                    mVideoView = new VideoView(this);

                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    int displayHeight = displaymetrics.heightPixels;
                    int displayWidth = displaymetrics.widthPixels;

                    mVideoView.setMinimumWidth(displayWidth);
                    mVideoView.setMinimumHeight(displayHeight);
                    mVideoView.setTag("VideoView");

                    mVideoView.setOnCompletionListener(this);
                    mVideoView.setOnErrorListener(this);

                    // Touching a playing video skips to the next one; returning false leaves the
                    // touch unconsumed.
                    mVideoView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (mVideoView != null && mVideoView.isPlaying()) {
								onIntroVideoSkip();
                                playNextVideo();
                            }
                            return false;
                        }
                    });

                    // Back skips a playing video, and volume keys change the music stream as
                    // onKeyDown does, because onKeyDown passes keys to the superclass until the
                    // game is Running.
                    mVideoView.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK && mVideoView != null && mVideoView.isPlaying()) {
                                onIntroVideoSkip();
                                playNextVideo();
                                return true;
                            } else {
                                if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                                    final AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                                    return true;
                                }

                                if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                                    final AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                                    return true;
                                }

                                return false;
                            }
                        }
                    });

                    // The video fills the parent and is centred in it.
                    RelativeLayout.LayoutParams rlIntroId = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    rlIntroId.addRule(RelativeLayout.CENTER_IN_PARENT);

                    rlIntroId.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    rlIntroId.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    mVideoView.setLayoutParams(rlIntroId);
                }
                mRootLayout.addView(mVideoView);


                mVideoView.requestFocus();
                mVideoView.requestLayout();

                // The index is reset so later completions walk the list from the first video.
                currentIntroVideo = 0;
                mVideoView.setVideoURI(Uri.parse(GameApplication.getInstance().IntroVideos[currentIntroVideo]));
                mVideoView.start();
				onIntroVideoStart();
            } else {
                setRendererAndStartGame();
            }
        } catch (Exception e) {
            playNextVideo();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Window focus is regained after dialogs and app switches, so the system UI flags are
        // reapplied.
        trySetImmersiveMode();
    }

    /**
     * Does nothing without window focus. It builds the flags from the singleton's immersive and
     * low-profile settings and applies them to the root layout.
     */
    private void trySetImmersiveMode() {
        if (hasWindowFocus()) {
            int uiModeFlags = 0;
            if (GameApplication.getInstance().useImmersiveMode) {
                uiModeFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_FULLSCREEN;
            } else {
                uiModeFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                               View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            if (GameApplication.getInstance().useLowProfile) {
                uiModeFlags = uiModeFlags | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }
            mRootLayout.setSystemUiVisibility(uiModeFlags);
        }
    }

    public Point getDisplaySize()
    {
        Point displaySize = new Point();
        // getRealSize reports the full display, including areas taken by system bars.
        this.getWindow().getWindowManager().getDefaultDisplay().getRealSize(displaySize);
        return  displaySize;
    }

    @Override
    public Context getContext() {
        // Returns the activity itself; the video key listener also uses it to reach the audio
        // service.
        return this;
    }
}
