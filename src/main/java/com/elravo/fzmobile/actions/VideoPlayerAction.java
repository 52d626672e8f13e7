/*
 * Plays a video held in the web bundle cache on a TextureView laid over the host view, with an
 * optional countdown badge and close button configured from the command's options. runCommand
 * checks the request and startPlayback opens and prepares a MediaPlayer on a background thread.
 * onPrepared posts showVideoView, which builds the views, and onSurfaceTextureAvailable attaches
 * the surface and starts playback. Completion, errors and dismiss all end in closePlayer, which
 * tears the views down on the posted queue. pause releases the player and keeps its position in
 * resumePosition, which resume uses to rebuild it through the same startPlayback path.
 */
package com.elravo.fzmobile.actions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elravo.fzmobile.cache.WebBundleCache;
import com.elravo.fzmobile.fzview.NativeEvent;
import com.elravo.fzmobile.fzview.FzView;
import com.elravo.fzmobile.fzview.JsCommand;
import com.elravo.fzmobile.utils.ConnectionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own MediaPlayer, surface and view-state listener, so all callbacks share the fields
 * below.
 */
public final class VideoPlayerAction extends JsCommand
        implements MediaPlayer.OnCompletionListener,
                    MediaPlayer.OnErrorListener,
                    MediaPlayer.OnPreparedListener,
                    MediaPlayer.OnVideoSizeChangedListener,
                    TextureView.SurfaceTextureListener,
                    FzView.ViewStateListener {

    private TextureView textureView;
    /**
     * Parsed command options; getId and every option getter read from here, so runCommand must set
     * it before startPlayback runs.
     */
    private JSONObject options;
    /**
     * True while the close button is shown; dismiss sends "exit" and closes only when it is set,
     * and closePlayer clears it at once rather than inside the posted teardown.
     */
    private boolean overlayShown = false;
    private MediaPlayer player;
    /**
     * Orientation requested before playback, restored by closePlayer after onVideoSizeChanged may
     * have changed it.
     */
    private int savedOrientation;
    /**
     * -1 until the first successful prepare, then 0, then the millisecond position saved by pause;
     * it gates resume, the seek on restart and whether results are reported.
     */
    private int resumePosition = -1;
    private TextView counterView = null;
    private FrameLayout container = null;
    /**
     * Surface wrapping the TextureView's texture that the player draws into;
     * onSurfaceTextureUpdated creates one only while this is still null.
     */
    private Surface videoSurface = null;

    /**
     * Results go through respondObject at index 1 only when a second argument exists and this is
     * the first start, so a restart from resume reports nothing.
     */
    private void reportError(int code, String message) {
        if(getArgumentCount() > 1 && resumePosition < 0) {
            try {
                respondObject(
                        new JSONObject()
                                .put("success", false)
                                .put("error", new JSONObject()
                                        .put("code", code)
                                        .put("message", message)), 1);
            } catch (JSONException e) {
                logError(Level.SEVERE, "JSON serialization error", e);
            }
        }
    }

    /**
     * Same gating as reportError; the response carries only success true.
     */
    private void reportSuccess() {
        if(getArgumentCount() > 1 && resumePosition < 0) {
            try {
                respondObject(
                        new JSONObject()
                                .put("success", true), 1);
            } catch (JSONException e) {
                logError(Level.SEVERE, "JSON serialization error", e);
            }
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            // The position is read before release so resume can seek back to it; the texture
            // listener is detached so surface callbacks stop until showVideoView reattaches it.
            resumePosition = player.getCurrentPosition();
            player.stop();
            player.release();
            player = null;
        }

        if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
        }
    }

    @Override
    public void resume() {
        // Restarts only when no player exists and at least one prepare has succeeded; a
        // resumePosition still at -1 leaves nothing to restart.
        if (player == null && resumePosition >= 0) {
            startPlayback();
        }
    }

    @Override
    protected int getRequiredArgumentCount() {
        return 1;
    }

    @Override
    protected void runCommand() {
        // Argument 0 may be an options object or a bare url string, which is wrapped as an object
        // with a single "url" entry.
        options = getObjectArgument(0);
        if(options == null) {
            try {
                options = new JSONObject().put("url", getStringArgument(0));
            } catch (JSONException e) {
                logError(Level.SEVERE, "JSON serialization error", e);
            }
        }

        // optString gives an empty string for a missing url, which fails the leading-slash test
        // and reports 5001, so only host-relative paths pass.
        String file = options.optString("url");

        if (file == null || !file.startsWith("/")) {
            reportError(5001, "Url is empty or not relative");
            return;
        }
        // Any TextureView already among the host's children means another player is up, so a
        // second one is refused with 5003.
        for (int i = 0; i < getView().getChildCount(); i++) {
            if(getView().getChildAt(i) instanceof TextureView) {
                reportError(5003, "Other view is currently active");
                return;
            }
        }
        // TextureView needs a hardware-accelerated window, so a software-layer host is refused
        // with 5005 before any file is opened.
        if(getView().getLayerType() == View.LAYER_TYPE_SOFTWARE) {
            reportError(5005, "Hardware layer is disabled for current view");
            return;
        }
        // Saved here rather than in startPlayback, so a restart from resume keeps the orientation
        // from before the first start.
        if(getContext() instanceof Activity)
            savedOrientation = ((Activity) getContext()).getRequestedOrientation();
        startPlayback();
    }

    private void startPlayback() {
        // Opening the file and the blocking prepare() run off the UI thread. Each call gets a new
        // executor, shut down once its task is queued so its thread ends after the task.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {

            @Override
            public void run() {
                // The url option is resolved against the host view's address and mapped to its
                // cache file; a missing file reports 5002 without opening anything.
                Uri url = Uri.parse(
                        getView().getHost()
                                .resolve(options.optString("url"))
                                .toString()
                );

                File file = WebBundleCache.getCacheFile(getContext(), url);


                if(file == null || !file.exists()) {
                    reportError(5002, "Resource not loaded");
                    return;
                }

                // Header: 16 bytes, a flag byte (0 when not encrypted), then a null-terminated string
                FileInputStream fis = null;
                long position;
                try {
                    fis = new FileInputStream(file);

                    position = fis.skip(16);
                    // A non-zero flag ends here with 5002; the stream is closed by hand because
                    // the later finally block is not reached on this path.
                    if (fis.read() != 0) {
                        reportError(5002, "Resource is encrypted");
                        try {
                            fis.close();
                        } catch (IOException closeError) {
                            logError(Level.SEVERE, "Failed to close stream", closeError);
                        }
                        return;
                    }
                    // position starts at the count skip reported and grows by one for each
                    // non-zero byte of the string; the loop stops at the terminator or at end of
                    // file (-1). With a 16-byte header and a 3-character string, position ends at
                    // 19 and the offset below becomes 21: 16 + flag + 3 + terminator.
                    while (fis.read() > 0)
                        position++;
                } catch (FileNotFoundException e) {
                    // Reached when the file disappears between the exists check and opening it.
                    reportError(5002, "Resource not loaded");
                    return;
                } catch (IOException e) {
                    // Incorrect format
                    reportError(5002, "Resource is corrupted");
                    // A read failure counts as a damaged file: the stream is closed and the file
                    // deleted, so the next lookup finds no file and reports "Resource not loaded".
                    try {
                        fis.close();
                    } catch (IOException closeError) {
                        logError(Level.SEVERE, "Failed to close stream", closeError);
                    }

                    if(!file.delete()) {
                        log(Level.SEVERE, "Failed to delete corrupted file");
                    }

                    return;
                }

                // Skip the flag byte and the null terminator
                long offset = position + 2;
                // Every listener is this object. A failed open or prepare releases this player,
                // logs, reports 5004 and deletes the file; the finally block closes the stream on
                // every path out of the try.
                MediaPlayer mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnPreparedListener(VideoPlayerAction.this);
                mediaPlayer.setOnVideoSizeChangedListener(VideoPlayerAction.this);
                mediaPlayer.setOnCompletionListener(VideoPlayerAction.this);
                mediaPlayer.setOnErrorListener(VideoPlayerAction.this);
                try {
                    mediaPlayer.setDataSource(fis.getFD(), offset, file.length() - offset);
                    mediaPlayer.prepare();
                    // player is set only after prepare succeeds, so callbacks that test player for
                    // null ignore an open that failed or has not finished.
                    player = mediaPlayer;
                } catch (Exception e) {
                    mediaPlayer.release();
                    logError(Level.SEVERE, "Failed to open data source", e);
                    reportError(5004, "Failed to open data source");
                    if (!file.delete()) {
                        log(Level.SEVERE, "Failed to delete file with bad format");
                    }
                    return;
                } finally {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        logError(Level.SEVERE, "Failed to close stream", e);
                    }
                }
                reportSuccess();

                // Marks that playback was prepared once: from here on resume may restart it and
                // reportError and reportSuccess send nothing.
                if (resumePosition < 0)
                    resumePosition = 0;
            }
        });
        executor.shutdown();
    }

    private long getId() {
        // optLong gives 0 when the id option is missing or not numeric; every player event sent to
        // the page carries this id.
        return options.optLong("id");
    }

    private void closePlayer() {
        // Cleared before the teardown is posted, so a second dismiss in the meantime does not send
        // "exit" again.
        overlayShown = false;
        post(new Runnable() {
            @Override
            public void run() {
                // The counter and close button live in container, so removing it drops both;
                // getContainer builds a new one on the next show.
                if (container != null) {
                    getView().removeView(container);
                    container = null;
                    counterView = null;
                }

                // The "hide" event and view-state unregistration happen only if showVideoView
                // created the TextureView.
                if (textureView != null) {
                    textureView.setSurfaceTextureListener(null);
                    getView().removeView(textureView);
                    try {
                        getController().executeJs(
                                getController().buildEventCall(NativeEvent.NATIVE_VIDEO_PLAYER,
                                        new JSONObject()
                                                .put("id", getId())
                                                .put("state", "hide")));
                    } catch (JSONException e) {
                        logError(Level.SEVERE, "JSON serialization error", e);
                    }
                    unregisterViewState();
                }

                // Undoes what showVideoView and onVideoSizeChanged set: the screen-on flag, the
                // requested orientation and the black background.
                getView().setKeepScreenOn(false);
                if(getContext() instanceof Activity)
                    ((Activity) getContext()).setRequestedOrientation(savedOrientation);

                getView().setBackgroundColor(Color.TRANSPARENT);
                // Releasing inside the posted runnable lets the counter loop, which also runs on
                // the view's queue, find player null and stop.
                if (player != null) {
                    player.release();
                    player = null;
                }
            }
        });
    }

    @Override
    public boolean dismiss() {
        // Returns true whenever a TextureView exists, even with no close button shown; only then
        // does it send "exit" and close the player.
        if (textureView != null) {
            if(overlayShown) {
                try {
                    getController().executeJs(
                            getController().buildEventCall(NativeEvent.NATIVE_VIDEO_PLAYER,
                                    new JSONObject()
                                            .put("id", getId())
                                            .put("state", "exit")));
                } catch (JSONException e) {
                    logError(Level.SEVERE, "JSON serialization error", e);
                }
                closePlayer();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Nothing to attach until startPlayback has assigned the player.
        if (player == null)
            return;

        // The transform is applied before the surface is attached, so the first frames are already
        // scaled.
        onSurfaceTextureSizeChanged(surface, width, height);
        videoSurface = new Surface(surface);
        player.setSurface(videoSurface);
        // A saved position of 0 plays from the start without a seek.
        if (resumePosition > 0)
            player.seekTo(resumePosition);
        player.start();

        // Polls every 100 ms and stops rescheduling once counterView or player is null. With
        // duration 10000 ms and position 8300 ms, reversed mode shows ceil(1.7) = 2 and forward
        // mode shows ceil(8.3) = 9.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(counterView != null && player != null) {
                    // Defaults to counting down the remaining seconds when counter.reversed is
                    // missing or not a boolean.
                    boolean reversed = getBoolean("counter.reversed", true);
                    if(reversed)
                        counterView.setText(String.format(Locale.US, "%d", (int) Math.ceil((player.getDuration() - player.getCurrentPosition()) / 1000f)));
                    else
                        counterView.setText(String.format(Locale.US, "%d", (int) Math.ceil((player.getCurrentPosition()) / 1000f)));
                    getView().postDelayed(this, 100);
                }
            }
        }, 100);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (player == null)
            return;

        // Starts as identity; if the video size is still unknown in the upright branch, the
        // texture simply fills the view.
        Matrix transform = new Matrix();
        // The rotated branch runs when view and video disagree on portrait versus landscape; the
        // letterbox is then computed with the video's width and height swapped.
        if ((height > width) != (player.getVideoHeight() > player.getVideoWidth())) {
            // -90 when the display is at ROTATION_90, 90 for every other rotation.
            int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRotation() == Surface.ROTATION_90 ? -90 : 90;
            RectF viewRect = new RectF(0, 0, height, width);
            RectF videoRect = new RectF(0, 0, width, height);
            if (player.getVideoHeight() > 0 && player.getVideoWidth() > 0) {
                // Fits the swapped video dimensions into the view, keeping the aspect ratio and
                // centring the letterbox.
                float scale = Math.min(width / (float) player.getVideoHeight(), height / (float) player.getVideoWidth());
                videoRect = new RectF((width - player.getVideoHeight() * scale) / 2, (height - player.getVideoWidth() * scale) / 2,
                        (width + player.getVideoHeight() * scale) / 2, (height + player.getVideoWidth() * scale) / 2);
            }
            RectF videoRectRotated = new RectF(videoRect);
            // The steps depend on order: each setRectToRect replaces the whole matrix and each
            // postRotate appends a rotation about the letterbox centre, so the result combines a
            // fit of the view into the rotated letterbox with a final rotation.
            transform.postRotate(rotation, videoRectRotated.centerX(), videoRectRotated.centerY());
            transform.mapRect(videoRect);
            transform.setRectToRect(viewRect, videoRect, Matrix.ScaleToFit.CENTER);
            transform.mapRect(viewRect);
            transform.setRectToRect(videoRectRotated, viewRect, Matrix.ScaleToFit.FILL);
            transform.postRotate(rotation, videoRectRotated.centerX(), videoRectRotated.centerY());
        } else {
            if (player.getVideoHeight() > 0 && player.getVideoWidth() > 0) {
                RectF viewRect = new RectF(0, 0, width, height);
                // Example: view 1920x1200 and video 1920x1080 give scale min(1, 1.11) = 1 and a
                // letterbox of (0, 60, 1920, 1140).
                float scale = Math.min(width / (float) player.getVideoWidth(), height / (float) player.getVideoHeight());
                RectF videoRect = new RectF((width - player.getVideoWidth() * scale) / 2, (height - player.getVideoHeight() * scale) / 2,
                        (width + player.getVideoWidth() * scale) / 2, (height + player.getVideoHeight() * scale) / 2);
                // Maps the whole view onto the letterbox, squeezing the stretched texture back to
                // the video's aspect ratio.
                transform.setRectToRect(viewRect, videoRect, Matrix.ScaleToFit.FILL);
            }
        }

        textureView.setTransform(transform);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player stops drawing into a surface that is going away; returning false tells the
        // TextureView not to release the SurfaceTexture itself.
        if (player != null) {
            player.setSurface(null);
        }
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Attaches a surface once if frames arrive before onSurfaceTextureAvailable has set one.
        if (player != null && videoSurface == null) {
            videoSurface = new Surface(surface);
            player.setSurface(videoSurface);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The view work is posted because it touches the view hierarchy; it runs ViewVisibility's
        // "showView", keeps the screen on and builds or reattaches the video views.
        post(new Runnable() {
            @Override
            public void run() {
                new ViewVisibility().execute(
                        getController(),
                        "showView", new JSONArray());
                getView().setKeepScreenOn(true);
                showVideoView();
            }
        });
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        // Portrait video while the requested orientation is landscape switches to sensor portrait,
        // landscape video while portrait switches to sensor landscape, and every other combination
        // locks with NOSENSOR.
        boolean verticalVideo = height > width;
        if(getContext() instanceof Activity) {
            int orientation = ((Activity) getContext()).getRequestedOrientation();

            if (verticalVideo && ConnectionUtils.isLandscape(orientation)) {
                ((Activity) getContext()).setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else if (!verticalVideo && ConnectionUtils.isPortrait(orientation)) {
                ((Activity) getContext()).setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                ((Activity) getContext()).setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            }
        }
        // Reapplies the letterbox transform with the new video size once the texture exists.
        if (textureView != null && textureView.getSurfaceTexture() != null)
            onSurfaceTextureSizeChanged(
                    textureView.getSurfaceTexture(),
                    textureView.getWidth(),
                    textureView.getHeight()
            );
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Tells the page the video ended, then tears everything down through closePlayer.
        try {
            getController().executeJs(
                    getController().buildEventCall(NativeEvent.NATIVE_VIDEO_PLAYER,
                            new JSONObject()
                                    .put("id", getId())
                                    .put("state", "ended")));
        } catch (JSONException e) {
            logError(Level.SEVERE, "JSON serialization error", e);
        }
        closePlayer();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        // The page gets a "failed" state with code 5000 and a message carrying both player error
        // values.
        try {
            getController().executeJs(
                    getController().buildEventCall(NativeEvent.NATIVE_VIDEO_PLAYER,
                            new JSONObject()
                                    .put("id", getId())
                                    .put("state", "failed")
                                    .put("error", new JSONObject()
                                            .put("code", 5000)
                                            .put("message", "Code: " + i + ", extra: " + i1))
                    )
            );
        } catch (JSONException e) {
            logError(Level.SEVERE, "JSON serialization error", e);
        }
        closePlayer();

        // After closing, the cached file for the url is deleted if it still exists.
        Uri url = Uri.parse(
                getView().getHost()
                        .resolve(options.optString("url"))
                        .toString()
        );

        File file = WebBundleCache.getCacheFile(getContext(), url);
        if(file != null && file.exists()) {
            if(!file.delete()) {
                log(Level.SEVERE, "Failed to delete corrupted video file");
            }
        }

        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    private FrameLayout getContainer() {
        if(container == null) {
            // Created once and added to fill the host view; it holds the counter and close button
            // and is rotated to match the video. Example: a 1080x1920 screen with landscape video
            // measures as 1920x1080, offset is (1920 - 1080) / 2 = 420, and translating by -420,
            // 420 moves the swapped box's centre onto the screen's centre.
            container = new FrameLayout(getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    boolean invertedScreen = MeasureSpec.getSize(heightMeasureSpec) > MeasureSpec.getSize(widthMeasureSpec);
                    boolean invertedVideo = player != null && player.getVideoHeight() > player.getVideoWidth();
                    invertedScreen = invertedScreen != invertedVideo;


                    if (invertedScreen) {
                        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
                        final int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                                .getDefaultDisplay().getRotation() == Surface.ROTATION_90 ? -90 : 90;
                        int offset = (MeasureSpec.getSize(heightMeasureSpec)-MeasureSpec.getSize(widthMeasureSpec))/2;
                        setRotation(rotation);
                        setTranslationX(-offset);
                        setTranslationY(offset);
                    } else {
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                        setRotation(0);
                        setTranslationX(0);
                        setTranslationY(0);
                    }
                }
            };
            getView().addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        return container;
    }

    private void showVideoView() {
        // The first call builds the views; later calls come after a restart and reuse the existing
        // TextureView.
        if (textureView == null) {
            registerViewState();
            textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(this);
            textureView.setClickable(true);
            // The black background fills the letterbox bars around the video.
            getView().setBackgroundColor(Color.BLACK);
            float density = getContext().getResources().getDisplayMetrics().density;
            try {
                getController().executeJs(getController().buildEventCall(
                        NativeEvent.NATIVE_VIDEO_PLAYER,
                        new JSONObject().put("id", getId()).put("state", "show")));
            } catch (JSONException e) {
                logError(Level.SEVERE, "JSON serialization error", e);
            }
            getView().addView(textureView,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // A "counter" object fails the Boolean cast and falls back to true, so an options
            // object both enables the counter and holds its sub-options; "counter": false turns it
            // off.
            if(getBoolean("counter", true) && getBoolean("counter.visible", true)) {
                // The size goes to setTextSize, which takes scaled pixels, while the badge box
                // uses density; at size 16 and density 2 the box is (int) 57.6 = 57 pixels square.
                final int size = callJsCallback("counter.size", 16);

                counterView = new TextView(getContext());
                counterView.setTypeface(getBoolean("counter.bold", false) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                counterView.setTextColor(getColor("counter.color", Color.WHITE));
                counterView.setTextSize(size);
                counterView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                counterView.setGravity(Gravity.CENTER);
                counterView.setLines(1);

                FrameLayout.LayoutParams counterParams = new FrameLayout.LayoutParams(
                        (int) (size * density * 1.8),
                        (int) (size * density * 1.8));
                // Each side uses its own margin option, then counter.margin, then 10, all scaled
                // by density.
                counterParams.setMargins(
                        (int) (callJsCallback("counter.leftMargin", callJsCallback("counter.margin", 10)) * density),
                        (int) (callJsCallback("counter.topMargin", callJsCallback("counter.margin", 10)) * density),
                        (int) (callJsCallback("counter.rightMargin", callJsCallback("counter.margin", 10)) * density),
                        (int) (callJsCallback("counter.bottomMargin", callJsCallback("counter.margin", 10)) * density));
                // The alignment string is split on spaces; "left" wins over "right" and "top" over
                // "bottom", and a missing word centres on that axis, so "bottom" alone gives
                // CENTER_HORIZONTAL plus BOTTOM.
                List<String> alignment = Arrays.asList(getString("counter.alignment", "top right").split(" "));
                if (alignment.contains("left")) {
                    counterParams.gravity = Gravity.LEFT;
                } else if (alignment.contains("right")) {
                    counterParams.gravity = Gravity.RIGHT;
                } else {
                    counterParams.gravity = Gravity.CENTER_HORIZONTAL;
                }

                if (alignment.contains("top")) {
                    counterParams.gravity |= Gravity.TOP;
                } else if (alignment.contains("bottom")) {
                    counterParams.gravity |= Gravity.BOTTOM;
                } else {
                    counterParams.gravity |= Gravity.CENTER_VERTICAL;
                }

                ShapeDrawable background = new ShapeDrawable(new OvalShape());
                // The default fill is grey at alpha 140, and a "counter.background" colour array
                // replaces it.
                background.getPaint().setColor(getColor("counter.background", Color.argb(140, 153, 153, 153)));
                background.getPaint().setStyle(Paint.Style.FILL);
                counterView.setBackground(background);
                getContainer().addView(counterView, counterParams);
            }

            // The close button appears only when the options contain a "close" key, and it sets
            // overlayShown so dismiss will act.
            if (options.has("close")  && getBoolean("close", true) && getBoolean("close.visible", true)) {
                overlayShown = true;
                View closeView = new View(getContext()) {
                    // At close.size 16 and density 2 the size is 32 pixels; the view measures
                    // (int) 57.6 = 57 square, and the cross runs from 16 to 41.6 on each axis with
                    // a stroke of 32 / 10 = 3 in integer division.
                    private final int size = (int) (callJsCallback("close.size", 16) * density);

                    private Paint paint;

                    private static final float SCALE = 0.1f;

                    @Override
                    protected void onDraw(Canvas canvas) {
                        if (paint == null) {
                            paint = new Paint();
                            paint.setColor(getColor("close.color", Color.WHITE));
                            paint.setStrokeWidth(size / 10);
                        }
                        canvas.drawLine(size * 0.5f, size * 0.5f, size * 1.3f, size * 1.3f, paint);
                        canvas.drawLine(size * 1.3f, size * 0.5f, size * 0.5f, size * 1.3f, paint);
                    }

                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        setMeasuredDimension((int) (size * 1.8), (int) (size * 1.8));
                    }
                };
                FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
                closeParams.setMargins(
                        (int) (callJsCallback("close.leftMargin", callJsCallback("close.margin", 10)) * density),
                        (int) (callJsCallback("close.topMargin", callJsCallback("close.margin", 10)) * density),
                        (int) (callJsCallback("close.rightMargin", callJsCallback("close.margin", 10)) * density),
                        (int) (callJsCallback("close.bottomMargin", callJsCallback("close.margin", 10))* density));
                List<String> alignment = Arrays.asList(getString("close.alignment", "top left").split(" "));
                if (alignment.contains("left")) {
                    closeParams.gravity = Gravity.LEFT;
                } else if (alignment.contains("right")) {
                    closeParams.gravity = Gravity.RIGHT;
                } else {
                    closeParams.gravity = Gravity.CENTER_HORIZONTAL;
                }

                if (alignment.contains("top")) {
                    closeParams.gravity |= Gravity.TOP;
                } else if (alignment.contains("bottom")) {
                    closeParams.gravity |= Gravity.BOTTOM;
                } else {
                    closeParams.gravity |= Gravity.CENTER_VERTICAL;
                }

                ShapeDrawable bgShape = new ShapeDrawable(new OvalShape()) ;
                bgShape.getPaint().setColor(getColor("close.background", Color.argb(140, 153, 153, 153)));
                bgShape.getPaint().setStyle(Paint.Style.FILL);
                closeView.setBackground(bgShape);
                // Tapping the button and pressing back go through the same dismiss path as the
                // host.
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
                getContainer().addView(closeView, closeParams);

                // Back is handled only on key down, and only while this TextureView has focus.
                textureView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                            return dismiss();
                        }
                        return false;
                    }
                });
            }
        } else {
            // The surface from the earlier run is reused directly and the listener removed by
            // pause is attached again.
            onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
            textureView.setSurfaceTextureListener(this);
        }
    }

    /**
     * Walks a dotted path through nested objects, so "counter.size" reads options.counter.size. A
     * missing key or a non-object step throws JSONException, and a value of the wrong type throws
     * ClassCastException from cast.
     */
    private <T> T findOption(String path, Class<T> option) throws JSONException, ClassCastException {
        String[] parts = path.split("\\.");

        Object object = options;

        for(String part : parts) {
            if(object == null || !(object instanceof JSONObject)) {
                throw new JSONException("Not found");
            }

            object = ((JSONObject) object).get(part);
        }

        T result = option.cast(object);

        if(result == null) {
            throw new JSONException("Not found");
        }

        return result;
    }

    /**
     * Any failure in the lookup, including a wrong type, returns the default.
     */
    private boolean getBoolean(String option, boolean defaultValue) {
        try {
            return findOption(option, Boolean.class);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private int callJsCallback(String option, int defaultValue) {
        try {
            // Accepts any JSON number and truncates it, so 12.7 becomes 12.
            return findOption(option, Number.class).intValue();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private String getString(String option, String defaultValue) {
        try {
            return findOption(option, String.class);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private int getColor(String option, int defaultValue) {
        try {
            // Expects an array of red, green and blue with an optional alpha that defaults to 255:
            // [255, 0, 0, 128] gives argb(128, 255, 0, 0). Fewer than three entries make getInt
            // throw, so the default is used.
            JSONArray color = findOption(option, JSONArray.class);
            return Color.argb(
                    color.length() >= 4 ? color.getInt(3) : 255,
                    color.getInt(0), color.getInt(1), color.getInt(2));
        } catch (Exception e) {
            return defaultValue;
        }
    }

}
