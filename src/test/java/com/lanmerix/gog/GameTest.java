/*
 * Base class of the game tests. Each test launches GoGActivity through the launcher stub on a
 * landscape Robolectric device. The engine stub's record of native calls is cleared before each
 * test, and the GL surfaces are stopped after it. waitUntil and waitFor let the main looper and
 * the GL thread catch up before a test checks those calls.
 */
package com.lanmerix.gog;

import static org.junit.Assert.assertTrue;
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

import java.util.function.BooleanSupplier;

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

    /** Lets the main looper and the GL thread run until done, for five seconds at most. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of 20 ms make the five seconds; each round idles the main looper so posted
        // work runs, while the sleep lets the GL thread progress.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void waitFor(String name, int count) throws InterruptedException {
        waitUntil(() -> Engine.calls(name).size() >= count);
        // Asserted after the wait, so a timeout fails with the count reached, for example
        // "nativeRender reached the engine 1 times, not 2".
        assertTrue(name + " reached the engine " + Engine.calls(name).size() + " times, not " + count, Engine.calls(name).size() >= count);
    }
}
