package com.lanmerix.gog;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanmerix.stubs.Engine;
import com.lanmerix.stubs.GLSurface;
import com.lanmerix.stubs.Launcher;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A game launched from its launcher icon on a landscape device with Google Play. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public abstract class GameTest {

    ActivityController<GoGActivity> controller;
    GoGActivity activity;

    @Before
    public void clearEngine() {
        Engine.clear();
    }

    @After
    public void stopSurface() throws InterruptedException {
        GLSurface.stopAll();
    }

    @SuppressWarnings("unchecked")
    void launch(boolean withGooglePlay) throws Exception {
        if (withGooglePlay) Launcher.setUpDevice();
        controller = (ActivityController<GoGActivity>) Launcher.launch();
        activity = controller.get();
    }

    /** Lets the main looper and the GL thread run until the engine has had count calls of name. */
    static void waitFor(String name, int count) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Engine.calls(name).size() >= count) return;
            Thread.sleep(20);
        }
        fail(name + " reached the engine " + Engine.calls(name).size() + " times, not " + count);
    }
}
