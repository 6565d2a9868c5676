/*
 * Checks purchases and the main-menu hand-off against IabHelper's store double, whose paid flag
 * and owned list these tests set. Results land in the engine stub, and the tests compare the calls
 * it recorded.
 */
package com.lanmerix.gog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanmerix.gog.util.IabHelper;
import com.lanmerix.stubs.Engine;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class BillingTest extends GameTest {

    @After
    public void unpaidStore() {
        // Reset so the next test starts with an unpaid store.
        IabHelper.setPaid(false);
    }

    private void answerPurchase() {
        // Takes the purchase screen the flow started and answers it with RESULT_OK, as the store
        // would.
        ShadowActivity.IntentForResult buy = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(buy.intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void onlyAPaidPurchaseReachesTheEngine() throws Exception {
        launch(true);
        // Index 7 is past the seven product ids, so no purchase screen opens.
        GoGActivity.InAppPurchase(7);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // This purchase is answered while the store is unpaid, so nothing may reach
        // PurchaseSuccess; only the paid purchase of 3 does, and only once.
        GoGActivity.InAppPurchase(2);
        answerPurchase();
        IabHelper.setPaid(true);
        GoGActivity.InAppPurchase(3);
        answerPurchase();
        waitFor("PurchaseSuccess", 1);
        assertArrayEquals(new Object[]{3}, Engine.calls("PurchaseSuccess").get(0));
        assertEquals(1, Engine.calls("PurchaseSuccess").size());
    }

    @Test
    public void mainMenuHandsOnPricesAndOwnedItemsOnce() throws Exception {
        launch(true);
        IabHelper.addOwned("gog_item_5");
        GoGActivity.MainMenuLoaded();
        // A second MainMenuLoaded must not send the prices or the owned item again: 7 price calls,
        // not 14.
        GoGActivity.MainMenuLoaded();
        assertEquals(7, Engine.calls("nativeSetProductPrice").size());
        for (int i = 0; i < 7; i++) {
            // Prices follow the store double's pattern: index 0 gets "$1.99" and index 6 gets
            // "$7.99".
            assertArrayEquals(new Object[]{i, "$" + (i + 1) + ".99"}, Engine.calls("nativeSetProductPrice").get(i));
        }
        waitFor("PurchaseSuccess", 1);
        assertArrayEquals(new Object[]{5}, Engine.calls("PurchaseSuccess").get(0));
    }
}
