/*
 * Switches tracks with a fade. play() records the next path and animates a volume multiplier down
 * to 0. Then onAnimationFinished starts that file on the wrapped SimpleMusicPlayer and animates
 * the multiplier back to 1. The volume sent to the player is always this multiplier times the
 * volume set through setVolume, so the fade and the caller's volume never overwrite each other.
 * State is guarded by this object's lock, which the animator's lever takes as well.
 */
package com.elravo.thetribezcastlez.music;

import android.util.Log;

class FadingMusicPlayer implements MusicPlayer, FloatAnimator.Listener {

    private static final String TAG = FadingMusicPlayer.class.getSimpleName();

    private final SimpleMusicPlayer realMusicPlayer;
    private final FloatAnimator musicVolumeMultiplier;

    private float interfaceVolume = 1;
    private float volumeFadingMultiplier = 1;

    private FadingStatus fadingStatus = FadingStatus.NONE;

    private String futurePath;

    private float futureFadeTime;

    public FadingMusicPlayer() {

        realMusicPlayer = new SimpleMusicPlayer();

        musicVolumeMultiplier = new FloatAnimator(new FloatAnimator.Lever() {
            @Override
            public void setValue(float value) {
                // Runs on the animator's thread, so it locks this player to pair the new
                // multiplier with the current interfaceVolume.
                synchronized (FadingMusicPlayer.this) {
                    volumeFadingMultiplier = value;
                    realMusicPlayer.setVolume(volumeFadingMultiplier * interfaceVolume);
                }
            }

            @Override
            public float getValue() {
                synchronized (FadingMusicPlayer.this) {
                    return volumeFadingMultiplier;
                }
            }
        });

        musicVolumeMultiplier.setListener(this);
    }

    public synchronized void play(String filePath, float fadeTime) {

        futurePath = filePath;
        futureFadeTime = fadeTime;

        // A call mid-fade cancels the running animation and fades down from the current
        // multiplier, e.g. 0.5 to 0 over 2 s in steps of -0.025. Setting the status after starting
        // is fine, because each step's lever call waits for this lock.
        musicVolumeMultiplier.startAnimation(fadeTime, 0);

        fadingStatus = FadingStatus.FADING_DOWN;
    }

    @Override
    public synchronized void onAnimationFinished() {
        // Called on the animator's thread after its final step.
        switch (fadingStatus) {
            case FADING_DOWN:
                fadingStatus = FadingStatus.FADING_UP;

                // The file is opened while the multiplier is 0, so it starts silent and fades up
                // over the same time the fade down took.
                realMusicPlayer.play(futurePath);
                musicVolumeMultiplier.startAnimation(futureFadeTime, 1);
                Log.e(TAG, "onFadeFinished: FADING_DOWN was finishsed");
                break;

            case FADING_UP:
                Log.e(TAG, "onFadeFinished: FADING_UP was finishsed");
                fadingStatus = FadingStatus.NONE;
                break;

            default:
                Log.e(TAG, "onFadeFinished: unhandled instance of " + fadingStatus.getClass().getCanonicalName());
                break;
        }
    }

    @Override
    public synchronized void pause() {
        realMusicPlayer.pause();
        Log.e(TAG, "pause()");
    }

    @Override
    public synchronized void resume() {
        realMusicPlayer.resume();
        Log.e(TAG, "resume()");
    }

    @Override
    public synchronized float getVolume() {
        return interfaceVolume;
    }

    @Override
    public synchronized void setVolume(float volume) {
        this.interfaceVolume = volume;
        // E.g. volume 0.8 set halfway through a fade, with the multiplier at 0.5, sends 0.4 to the
        // player.
        realMusicPlayer.setVolume(volume * volumeFadingMultiplier);
    }

    @Override
    public synchronized void stop() {
        realMusicPlayer.stop();
        Log.e(TAG, "stop()");
    }

    private enum FadingStatus {
        NONE,
        FADING_DOWN,
        FADING_UP
    }

}
