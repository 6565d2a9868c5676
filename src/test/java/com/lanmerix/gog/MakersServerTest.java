/*
 * Exercises the game's server-dependent paths against a local HTTP server from MakerServer that
 * serves files from a folder: restoring a device's purchase record, and showing a promotion
 * dialog. Each test calls serve before launch, which starts the server and points the static
 * GoGActivity.SERVER_URL at it. stopServer then shuts the server down after each test. The restore
 * test runs three requests in sequence and uses toasts to tell when each one finished. Engine's
 * call log shows how often the record reached the engine.
 */
package com.lanmerix.gog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.lanmerix.stubs.Engine;
import com.lanmerix.stubs.MakerServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Restoring items and the promotion, against the maker's server stand-in. */
public class MakersServerTest extends GameTest {

    private HttpServer server;

    /**
     * Port 0 lets the system pick a free port, so tests never clash with the fixed
     * MakerServer.PORT used by Launcher. The chosen port is read back from the bound address.
     */
    private void serve(Path folder) throws Exception {
        server = MakerServer.start(0, folder.toAbsolutePath());
        GoGActivity.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * The assertEquals after the wait repeats the check, so a mismatch is reported with both the
     * expected and the actual toast text.
     */
    private static void waitForToast(String text) throws InterruptedException {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreAppliesTheDevicesRecordOnce() throws Exception {
        serve(Paths.get("stubs/server"));
        launch(true);
        GoGActivity.GetDataFromServer();
        waitForToast("Information Add Success!");
        // The latest dialog must be the progress dialog shown during the request, with the waiting
        // text, and it must be dismissed by the time the toast appears.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.waiting), shadowOf(progress).getMessage().toString());
        assertFalse(progress.isShowing());
        assertArrayEquals(new Object[]{500, 2}, Engine.calls("FixIAP").get(0));
        // num_count in the activity's private preferences counts applied records; it goes from 0
        // to 1 here.
        assertEquals(1, activity.getPreferences(GoGActivity.MODE_PRIVATE).getInt("num_count", 0));

        // A second request for the same device only toasts "had Added", and FixIAP is still called
        // only once.
        GoGActivity.GetDataFromServer();
        waitForToast("Information had Added!");
        assertEquals(1, Engine.calls("FixIAP").size());

        // With a different ANDROID_ID the record is refused, so there is still only one FixIAP
        // call.
        GoGActivity.ANDROID_ID = "fedcba9876543210";
        GoGActivity.GetDataFromServer();
        waitForToast("Device Not Match");
        assertEquals(1, Engine.calls("FixIAP").size());
    }

    @Test
    public void promotionShowsAndItsButtonOpensTheLink() throws Exception {
        serve(Paths.get("stubs/server"));
        launch(true);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog promotion = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new campaign is out: try it now!", shadowOf(promotion).getMessage().toString());
        promotion.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the click posted, before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/promotion", view.getDataString());
    }

    @Test
    public void noPromotionShowsNothing() throws Exception {
        // An empty folder makes every request get a 404, so no promotion can be found.
        serve(Files.createTempDirectory("no-promotion"));
        launch(true);
        // The fixed sleep gives the background request time to finish. Idling then runs anything
        // it posted, and a null latest dialog shows that nothing was shown.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
