/*
 * Plays one looping background track at a time from the app's assets. preloadBackgroundMusic keeps
 * the current player when the same file is asked for again and releases it for a new one. Play,
 * stop, pause and resume then act on that single player, and mIsPaused lets resume restart only a
 * track that pause halted. The volume is kept apart from the player, so it survives track changes
 * and applies to each new player.
 */
package com.lanmerix.gog;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.lanmerix.lib.ecLogUtil;

/**
 * Background music. The engine names a file among the app's assets; one MediaPlayer plays it in a
 * loop. A file that cannot be opened leaves no player, so the later calls do nothing.
 */
class ecMusic {

    private static final String TAG = ecMusic.class.getSimpleName();

    private MediaPlayer mPlayer;
    private String mCurrentPath;
    private boolean mIsPaused;
    /**
     * Default volume, used by players made before any setBackgroundVolume call.
     */
    private float mVolume = 0.5f;

    public void preloadBackgroundMusic(String filename) {
        // Same name as the loaded track: the player and its position stay as they are.
        if (mCurrentPath != null && mCurrentPath.equals(filename)) return;
        end();
        mPlayer = createPlayer(filename);
        mCurrentPath = filename;
    }

    public void playBackgroundMusic(boolean restart) {
        if (mPlayer == null) return;
        // With restart the track plays from the start; otherwise it continues where it was paused
        // or stopped.
        if (restart) mPlayer.seekTo(0);
        mPlayer.start();
        mIsPaused = false;
    }

    public void stopBackgroundMusic() {
        if (mPlayer == null) return;
        // Pause and seek instead of MediaPlayer.stop, which would need a new prepare before start
        // could play again.
        mPlayer.pause();
        mPlayer.seekTo(0);
        // Cleared so that a later resumeBackgroundMusic does not restart a stopped track.
        mIsPaused = false;
    }

    public void pauseBackgroundMusic() {
        // Only a playing track is paused, so pausing a stopped track leaves mIsPaused false and
        // resume keeps it silent.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            mIsPaused = true;
        }
    }

    public void resumeBackgroundMusic() {
        if (mPlayer != null && mIsPaused) {
            mPlayer.start();
            mIsPaused = false;
        }
    }

    public float getBackgroundVolume() {
        return mVolume;
    }

    public void setBackgroundVolume(float volume) {
        mVolume = volume;
        if (mPlayer != null) mPlayer.setVolume(mVolume, mVolume);
    }

    public void end() {
        if (mPlayer != null) mPlayer.release();
        mPlayer = null;
        mCurrentPath = null;
        mIsPaused = false;
    }

    private MediaPlayer createPlayer(String filename) {
        MediaPlayer player = new MediaPlayer();
        try {
            AssetFileDescriptor afd = GoGActivity.GetContext().getAssets().openFd(filename);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // The prepare is synchronous, so the returned player can start at once.
            player.prepare();
            player.setLooping(true);
            player.setVolume(mVolume, mVolume);
            return player;
        } catch (Exception e) {
            ecLogUtil.ecLogInfo(TAG, "Cannot open background music " + filename + ": " + e);
            // A failed open returns null, but preloadBackgroundMusic still records the name, so
            // asking again for the same file does not retry.
            player.release();
            return null;
        }
    }
}
