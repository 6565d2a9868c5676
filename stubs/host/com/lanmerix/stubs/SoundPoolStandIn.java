package com.lanmerix.stubs;

import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.FileDescriptor;

/**
 * STAND-IN for the device's sound effects engine where Robolectric's SoundPool has none: loading an
 * effect from a file descriptor (an asset) gives it a new sound id, as the device does.
 */
@Implements(SoundPool.class)
public class SoundPoolStandIn extends ShadowSoundPool {

    private int lastSoundId;

    @Implementation
    protected int _load(FileDescriptor fd, long offset, long length, int priority) {
        return ++lastSoundId;
    }
}
