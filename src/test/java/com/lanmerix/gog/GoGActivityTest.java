/*
 * Drives a launched GoGActivity through setup, input and its lifecycle. The tests check the native
 * calls recorded by the engine stub, the view's size and flags, and the dialogs and logs the
 * activity produces. Checks on engine calls first wait, through waitFor or a queued latch, for the
 * GL thread to deliver them.
 */
package com.lanmerix.gog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lanmerix.stubs.Engine;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GoGActivityTest extends GameTest {

    @Test
    @Config(qualifiers = "w900dp-h400dp-land")
    public void launchSizesTheGameViewTo16by9AndCentresIt() throws Exception {
        // The sizes are static: start as a new process would.
        for (String name : new String[]{"mGameViewWidth", "mGameViewHeight"}) {
            Field field = GoGActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setInt(null, 0);
        }
        launch(true);
        // Idles the main looper so posted work such as layout has run before the sizes are read.
        shadowOf(Looper.getMainLooper()).idle();
        View game = GoGActivity.mGLView;
        assertSame(activity.findViewById(R.id.mainLayout), game.getParent());
        // At mdpi one dp is one pixel, so the screen is 900 by 400. A 16:9 view 400 high is 400 *
        // 16 / 9 = 711 wide, and centring leaves (900 - 711) / 2 = 94 pixels on the left.
        assertArrayEquals(new int[]{711, 400, 711, 400, (900 - 711) / 2},
                new int[]{GoGActivity.GetViewWidth(), GoGActivity.GetViewHeight(), game.getWidth(), game.getHeight(), game.getLeft()});
        assertNotNull(GoGActivity.mGoogleService.getIabHelper());
    }

    @Test
    public void withoutGooglePlayTheGameComplains() throws Exception {
        // isGoogle is static and set before launch, so the activity starts without Google Play.
        GoGActivity.isGoogle = false;
        launch(false);
        assertEquals("Cannot Connect Google Play Market!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(GoGActivity.mGoogleService.getIabHelper());
    }

    @Test
    public void languageFolderFollowsTheCountry() throws Exception {
        launch(true);
        Object[] first = Engine.calls("nativeSetContext").get(0);
        // Argument 2 is the language folder, 3 the data directory and 4 the version name.
        assertEquals("English.lproj", first[2]);
        assertEquals(activity.getApplicationInfo().dataDir, first[3]);
        assertEquals("1.0", first[4]);
        Locale locale = Locale.getDefault();
        String[][] folders = {{"CN", "zh_CN.lproj"}, {"TW", "zh_TW.lproj"}, {"KR", "ko.lproj"}, {"JP", "ja.lproj"}, {"FR", "English.lproj"}};
        try {
            for (String[] folder : folders) {
                // Each locale has only a country, and the folder follows it; FR, with no folder of
                // its own, falls back to English.lproj.
                Locale.setDefault(new Locale("", folder[0]));
                activity.setApplicationInfo(activity);
                List<Object[]> calls = Engine.calls("nativeSetContext");
                assertEquals(folder[1], calls.get(calls.size() - 1)[2]);
            }
        } finally {
            // The default locale is JVM-wide, so it is restored even when an assertion fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void rendererStartsWithTheViewSizeAndDrawsFrames() throws Exception {
        launch(true);
        // Two frames show that the loop is running, not only the first draw.
        waitFor("nativeRender", 2);
        // nativeInit gets the computed game size and two zeros, while nativeResize gets the view's
        // laid-out size.
        assertArrayEquals(new Object[]{GoGActivity.GetViewWidth(), GoGActivity.GetViewHeight(), 0, 0}, Engine.calls("nativeInit").get(0));
        assertArrayEquals(new Object[]{GoGActivity.mGLView.getWidth(), GoGActivity.mGLView.getHeight()}, Engine.calls("nativeResize").get(0));
    }

    @Test
    public void touchesReachTheEngineAndCancelSendsNothing() throws Exception {
        launch(true);
        // Pointer index 1 is packed into the action, as Android does for a second finger.
        int pointer1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        MotionEvent[] events = {touch(MotionEvent.ACTION_DOWN, 10, 20),
                touch(MotionEvent.ACTION_POINTER_DOWN | pointer1, 10, 20, 30, 40),
                touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41),
                touch(MotionEvent.ACTION_POINTER_UP | pointer1, 11, 21, 32, 42),
                touch(MotionEvent.ACTION_UP, 12, 22), touch(MotionEvent.ACTION_OUTSIDE, 13, 23),
                touch(MotionEvent.ACTION_CANCEL, 14, 24)};
        // The view reports every event as handled, cancel included.
        for (MotionEvent event : events) assertTrue(GoGActivity.mGLView.onTouchEvent(event));
        CountDownLatch sent = new CountDownLatch(1);
        // Events are queued to the GL thread in order, so once this later task runs, every earlier
        // touch has reached the engine.
        GoGActivity.mGLView.queueEvent(sent::countDown);
        assertTrue(sent.await(5, TimeUnit.SECONDS));
        // Action codes are 0 for down, 2 for move and 1 for up. A pointer down sends only the new
        // pointer, a move sends every pointer and a pointer up sends only the lifted one.
        // ACTION_OUTSIDE is sent as an up and cancel sends nothing; the last value is 1 only for
        // the first touch down.
        Object[][] expected = {{0, 10f, 20f, 1}, {0, 30f, 40f, 0}, {2, 11f, 21f, 0}, {2, 31f, 41f, 0},
                {1, 32f, 42f, 0}, {1, 12f, 22f, 0}, {1, 13f, 23f, 0}};
        assertArrayEquals(expected, Engine.calls("nativeTouch").toArray());
    }

    private static MotionEvent touch(int action, float... xy) {
        // xy holds x, y pairs, one pair per pointer, so four values make pointers 0 and 1.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = xy[2 * i];
            points[i].y = xy[2 * i + 1];
        }
        // Down time and event time are 0, x and y precision are 1, and all other fields are 0.
        return MotionEvent.obtain(0, 0, action, ids.length, ids, points, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void backKeyReachesTheEngine() throws Exception {
        launch(true);
        // onKeyDown claims the back key instead of letting the activity close.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        waitFor("nativeBackKeyEvent", 1);
    }

    @Test
    public void pauseResumeExitAndDestroy() throws Exception {
        launch(true);
        waitFor("nativeRender", 1);

        controller.pause();
        waitFor("nativePause", 1);
        int frames = Engine.calls("nativeRender").size();
        // 100 ms with no new frame shows that rendering stops while the activity is paused.
        Thread.sleep(100);
        assertEquals(frames, Engine.calls("nativeRender").size());

        int resumes = Engine.calls("nativeResume").size();
        controller.resume();
        // The count is taken before resume, since launch itself may already have sent a resume.
        waitFor("nativeResume", resumes + 1);
        waitFor("nativeRender", frames + 1);

        // Exit stops the render loop and finishes the activity.
        GoGActivity.JavaExit();
        assertFalse(ecRenderer.isAppRunning);
        assertTrue(activity.isFinishing());

        // onDestroy ends the process: the test JVM stays by refusing System.exit.
        System.setSecurityManager(new SecurityManager() {
            // Every other permission is allowed; only exit is refused.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The exception unwinds destroy and carries the exit status for the assertion
                // below.
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            controller.pause().stop().destroy();
            fail("onDestroy did not end the process");
        } catch (SecurityException e) {
            assertEquals("System.exit(0)", e.getMessage());
        } finally {
            // Removed in finally so later tests can exit normally.
            System.setSecurityManager(null);
        }
        // The shutdown still reaches the engine and billing is disposed, even though onDestroy
        // ended in the refused exit.
        waitFor("nativeDone", 1);
        assertNull(GoGActivity.mGoogleService.getIabHelper());
    }

    @Test
    public void focusHidesTheSystemBarsAndOrientationIsLogged() throws Exception {
        launch(true);
        activity.onWindowFocusChanged(true);
        // Both flags must be among the view's flags, though others may be set too.
        int immersive = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        assertEquals(immersive, activity.mDecorView.getSystemUiVisibility() & immersive);
        // With mTransNav false the activity switches to plain fullscreen, and only
        // SYSTEM_UI_FLAG_FULLSCREEN is set.
        activity.mTransNav = false;
        activity.onWindowFocusChanged(true);
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, activity.mDecorView.getSystemUiVisibility());

        // A configuration change logs the orientation under the activity's tag; here it is
        // landscape, from the test's qualifiers.
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GoGActivity");
        assertEquals("ORIENTATION_LANDSCAPE", logs.get(logs.size() - 1).msg);
    }
}
