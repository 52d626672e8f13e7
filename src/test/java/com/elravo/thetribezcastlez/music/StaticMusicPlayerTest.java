package com.elravo.thetribezcastlez.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** Background music as the engine calls it: play, cross-fade to another file, pause, resume, volume. */
@RunWith(RobolectricTestRunner.class)
public class StaticMusicPlayerTest {

    private final List<MediaPlayer> players = new CopyOnWriteArrayList<>();
    private File first;
    private File second;

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        first = File.createTempFile("first", ".ogg");
        second = File.createTempFile("second", ".ogg");
        Files.write(first.toPath(), new byte[] {1});
        Files.write(second.toPath(), new byte[] {2});
    }

    @Test
    public void playsCrossFadesPausesAndResumes() throws Exception {
        assertTrue(StaticMusicPlayer.playMusic(first.getPath(), 0.1f));
        MediaPlayer firstPlayer = await(() -> players.size() == 1 && state(0) == State.STARTED, 0);
        awaitVolume(firstPlayer, 1f);

        StaticMusicPlayer.setMusicVolume(0.5f);
        assertEquals(0.5f, StaticMusicPlayer.getMusicVolume(), 0f);
        awaitVolume(firstPlayer, 0.5f);

        // A zero fade time switches at once.
        StaticMusicPlayer.playMusic(second.getPath(), 0f);
        MediaPlayer secondPlayer = await(() -> players.size() == 2 && state(1) == State.STARTED, 1);
        assertEquals(State.END, state(0));
        awaitVolume(secondPlayer, 0.5f);

        StaticMusicPlayer.pauseMusic();
        assertEquals(State.PAUSED, state(1));
        StaticMusicPlayer.resumeMusic();
        assertEquals(State.STARTED, state(1));

        // Switching tracks again and again while a fade runs ends on the last one.
        for (int i = 0; i < 30; i++) {
            StaticMusicPlayer.playMusic((i % 2 == 0 ? first : second).getPath(), 0.02f);
        }
        MediaPlayer last = await(() -> state(players.size() - 1) == State.STARTED, -1);
        awaitVolume(last, 0.5f);
        for (int i = 0; i < players.size() - 1; i++) {
            assertEquals(State.END, state(i));
        }
    }

    private State state(int index) {
        return ((ShadowMediaPlayer) Shadow.extract(players.get(index))).getState();
    }

    private MediaPlayer await(BooleanSupplier condition, int index) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        return players.get(index < 0 ? players.size() - 1 : index);
    }

    private void awaitVolume(MediaPlayer player, float volume) throws InterruptedException {
        ShadowMediaPlayer shadow = Shadow.extract(player);
        await(() -> Math.abs(shadow.getLeftVolume() - volume) < 1e-4, 0);
    }
}
