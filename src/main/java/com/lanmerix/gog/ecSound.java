/*
 * Plays short effects from the app's assets through one SoundPool of five streams. preloadEffect
 * loads each file once and caches its sound id by name, and playEffect calls it, so the first play
 * of a file also loads it. Started stream ids are kept, five at most, so that setEffectsVolume and
 * stopAllEffects reach the streams that may still sound. A return of 0 from preloadEffect or
 * playEffect means the open or the play failed.
 */
package com.lanmerix.gog;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import com.lanmerix.lib.ecLogUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sound effects, played by one SoundPool. Effects are kept by the file name the engine gives,
 * among the app's assets; the streams started are kept so volume and stop reach all of them.
 */
class ecSound {

    private static final String TAG = ecSound.class.getSimpleName();
    private static final int MAX_STREAMS = 5;

    private final SoundPool mSoundPool = new SoundPool.Builder().setMaxStreams(MAX_STREAMS).build();
    /**
     * Maps file name to sound id. Only successful loads are stored, so a failing file is tried
     * again on each call.
     */
    private final HashMap<String, Integer> mSoundIds = new HashMap<String, Integer>();
    /**
     * Stream ids in start order, oldest first.
     */
    private final ArrayList<Integer> mStreamIds = new ArrayList<Integer>();
    private float mVolume = 0.5f;

    public int preloadEffect(String filename) {
        Integer soundId = mSoundIds.get(filename);
        if (soundId == null) {
            try {
                AssetFileDescriptor afd = GoGActivity.GetContext().getAssets().openFd(filename);
                // load is asynchronous, so a play right after the first load can return 0 while
                // the sample is still loading.
                soundId = mSoundPool.load(afd, 1);
                afd.close();
            } catch (Exception e) {
                ecLogUtil.ecLogInfo(TAG, "Cannot open effect " + filename + ": " + e);
                return 0;
            }
            mSoundIds.put(filename, soundId);
        }
        return soundId;
    }

    public void unloadEffect(String filename) {
        // Removing from the map first means an unknown name does nothing, and a later play of the
        // same name loads the file again.
        Integer soundId = mSoundIds.remove(filename);
        if (soundId != null) mSoundPool.unload(soundId);
    }

    public int playEffect(String filename) {
        int soundId = preloadEffect(filename);
        if (soundId == 0) return 0;
        // Same volume on left and right, priority 1, no loop, normal rate 1f.
        int streamId = mSoundPool.play(soundId, mVolume, mVolume, 1, 0, 1f);
        // A failed play returns 0, which is not kept.
        if (streamId != 0) mStreamIds.add(streamId);
        // The pool plays MAX_STREAMS at most, so older streams have ended.
        if (mStreamIds.size() > MAX_STREAMS) mStreamIds.remove(0);
        return streamId;
    }

    public void stopAllEffects() {
        for (int streamId : mStreamIds) mSoundPool.stop(streamId);
        mStreamIds.clear();
    }

    public float getEffectsVolume() {
        return mVolume;
    }

    public void setEffectsVolume(float volume) {
        mVolume = volume;
        // Only the kept streams change; each new stream starts at mVolume.
        for (int streamId : mStreamIds) mSoundPool.setVolume(streamId, mVolume, mVolume);
    }

    public void end() {
        // After release the pool cannot play again, so end must be the last call on this object.
        mSoundPool.release();
        mSoundIds.clear();
        mStreamIds.clear();
    }
}
