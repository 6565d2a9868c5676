/*
 * Drives the music and effect calls through GoGActivity's static entry points on a launched game.
 * It checks the MediaPlayer state kept by Robolectric's shadow, including that pausing and
 * resuming the activity pauses and resumes the music. Files that are absent must fail silently.
 */
package com.lanmerix.gog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class AudioTest extends GameTest {

    @Test
    public void backgroundMusicLoopsAndPausesWithTheGame() throws Exception {
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Every data source reports a duration of 1000 ms with no preparation delay, so prepare
        // succeeds at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Collects each player made, so the test can take the one the preload just created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        launch(true);
        GoGActivity.setBackgroundMusicVolume(0.25f);
        GoGActivity.preloadBackgroundMusic("music.mp3");
        GoGActivity.playBackgroundMusic(true);
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(0.25f, GoGActivity.getBackgroundMusicVolume(), 0f);
        // Pausing the activity must pause the track, and resuming must start it again.
        controller.pause();
        assertFalse(player.isPlaying());
        controller.resume();
        assertTrue(player.isPlaying());
        GoGActivity.stopBackgroundMusic(false);
        assertFalse(player.isPlaying());

        // A file that is not there: nothing throws, nothing plays.
        GoGActivity.preloadBackgroundMusic("missing.mp3");
        GoGActivity.playBackgroundMusic(false);
        // Pausing and resuming with no player must not throw.
        controller.pause().resume();
    }

    @Test
    public void effectsPlayAndReturnTheirStream() throws Exception {
        launch(true);
        GoGActivity.setEffectsVolume(0.5f);
        // A present effect gives a non-zero stream id, a missing one gives 0.
        assertNotEquals(0, GoGActivity.playEffect("effect.ogg"));
        assertEquals(0, GoGActivity.playEffect("missing.ogg"));
        GoGActivity.stopAllEffects();
        GoGActivity.unloadEffect("effect.ogg");
        GoGActivity.end();
    }
}
