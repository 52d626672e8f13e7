/*
 * Playback controls shared by the simple and the fading players.
 */
package com.elravo.thetribezcastlez.music;

public interface MusicPlayer {

    void pause();

    void resume();

    float getVolume();

    void setVolume(float volume);

    void stop();
}
