/*
 * Checks the intents the game starts for customer-service mail and for a website, and the toasts
 * shown when no app on the device can take them. Robolectric records each started intent, so its
 * action, data and extras can be read back.
 */
package com.lanmerix.gog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

public class MailAndWebTest extends GameTest {

    @Test
    public void customerServiceMailCarriesTheDeviceFacts() throws Exception {
        launch(true);
        GoGActivity.ecCustomerService();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + ecMailService.SERVICE_MAIL, mail.getDataString());
        assertEquals("GoG Customer Service", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body is matched line by line, each fact with its trailing newline.
        assertTrue(body, body.contains("Device Model: " + Build.MODEL + "\n"));
        assertTrue(body, body.contains("Android Version: " + Build.VERSION.RELEASE + "\n"));
        assertTrue(body, body.contains("Device Language: " + Locale.getDefault() + "\n"));
        assertTrue(body, body.contains("App Version: 1.0\n"));
    }

    @Test
    public void websiteOpensInABrowser() throws Exception {
        launch(true);
        GoGActivity.showWebsite("https://example.com/news");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());
    }

    @Test
    public void withoutAMailAppOrBrowserThePlayerIsTold() throws Exception {
        launch(true);
        // checkActivities(true) makes startActivity throw ActivityNotFoundException for intents no
        // installed app resolves, as on a real device.
        shadowOf(activity.getApplication()).checkActivities(true);
        GoGActivity.ecCustomerService();
        // The toast is posted to the main looper, so the looper is idled before the toast text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mail App not Found", ShadowToast.getTextOfLatestToast());
        GoGActivity.showWebsite("https://example.com/news");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Browser App not Found", ShadowToast.getTextOfLatestToast());
    }
}
