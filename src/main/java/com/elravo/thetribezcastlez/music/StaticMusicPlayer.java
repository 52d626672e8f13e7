/*
 * Exposes one process-wide FadingMusicPlayer through static methods, so every caller shares the
 * same track, fade and volume. playMusic returns true whether or not the file could be opened.
 */
package com.elravo.thetribezcastlez.music;

public final class StaticMusicPlayer {

    private static final FadingMusicPlayer musicPlayer = new FadingMusicPlayer();

    private StaticMusicPlayer() {}

    public static boolean playMusic(String fileName, float fadeTime) {
        musicPlayer.play(fileName, fadeTime);
        return true;
    }

    public static void pauseMusic() {
        musicPlayer.pause();
    }

    public static void resumeMusic() {
        musicPlayer.resume();
    }

    public static float getMusicVolume() {
        return musicPlayer.getVolume();
    }

    public static void setMusicVolume(float volume) {
        musicPlayer.setVolume(volume);
    }
}
