/*
 * Plays one looping file at a time through a MediaPlayer, and replaces the player whenever a
 * different path is requested. The paused flag carries across tracks, so a track chosen while
 * paused is prepared but waits for resume(). The stored volume, clamped to 0..1, is applied to
 * every new player.
 */
package com.elravo.thetribezcastlez.music;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileInputStream;

public class SimpleMusicPlayer implements MusicPlayer {

    private static final String TAG = SimpleMusicPlayer.class.getSimpleName();

    private MediaPlayer mediaPlayer;
    private float volume = 1.0f;
    private String currentPath;

    private boolean paused = false;

    public void play(String filePath) {
        // A null path or the path already loaded does nothing, so repeating the current track does
        // not restart it. currentPath is set even when creation fails, so that same path is then
        // ignored until stop() clears it.
        if (filePath != null && !filePath.equals(currentPath)) {
            if (mediaPlayer != null) mediaPlayer.release(); //release old sound
            mediaPlayer = createMediaPlayer(filePath);
            currentPath = filePath;

            if (mediaPlayer == null) {
                Log.e(TAG, "play: mediaPlayer is null");
                return;
            }

            mediaPlayer.setLooping(true);

            try {

                // While paused, the new player stays prepared at the start; resume() starts it and
                // clears the flag.
                if (paused) { // paused
                    mediaPlayer.seekTo(0);
                    return;
                }

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.seekTo(0);
                } else {
                    mediaPlayer.start();
                }
                paused = false;
            } catch (Exception e) {
                Log.e(TAG, "play: exception occurred" + e.getMessage(), e);
            }
        }
    }

    private MediaPlayer createMediaPlayer(String filePath) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        Log.d(TAG, "mediaPlayer createMediaPlayer " + filePath);
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(filePath);
            // The stream is closed once the descriptor has been handed over; prepare() then loads
            // the file synchronously.
            mediaPlayer.setDataSource(fileInputStream.getFD());
            fileInputStream.close();
            mediaPlayer.prepare();
            // Under FadingMusicPlayer this volume is 0 during a switch, so the new track begins
            // silent.
            mediaPlayer.setVolume(volume, volume);
        } catch (Exception e) {
            Log.e(TAG, "createMediaPlayer: exception occurred", e);
            mediaPlayer.release();
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception ignored) {
                }
            }
            // Any failure releases the half-built player and returns null, which play() logs.
            return null;
        }

        return mediaPlayer;
    }

    @Override
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // Set even when there is no player, so the next play() prepares its track without starting
        // it.
        paused = true;
    }

    @Override
    public void resume() {
        if (mediaPlayer != null && paused && currentPath != null) {
            mediaPlayer.start();
        }
        paused = false;
    }

    @Override
    public float getVolume() {
        // Reports 0 until a player exists, though the stored volume is kept and applied to the
        // next player.
        return mediaPlayer != null ? volume : 0.0f;
    }

    @Override
    public void setVolume(float value) {
        // Clamps to 0..1, e.g. 1.3 becomes 1 and -0.2 becomes 0.
        if (value < 0.0f) {
            volume = 0;
        } else if (value > 1.0f) {
            volume = 1;
        } else {
            volume = value;
        }
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void stop() {
        if (mediaPlayer != null) {
            // The player is stopped but not released. Clearing currentPath makes the next play()
            // replace it, even for the same path. Because paused is set, that new player stays
            // unstarted until resume().
            mediaPlayer.stop();
        }
        paused = true;
        currentPath = null;
    }
}
