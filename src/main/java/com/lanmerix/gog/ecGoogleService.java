/*
 * Setting up, buying, restoring, pricing and crediting Google Play items all go through one
 * IabHelper. GoogleService stores that helper only when setup starts, so each billing method below
 * first checks for null and does nothing when billing is not available. A product's index in
 * PRODUCT_IDS is the number exchanged with the engine and the activity, both for prices and for
 * credited items. Credit is the single path for paid purchases and owned items found by
 * QueryInventory: it consumes the item and then reports its index.
 */
package com.lanmerix.gog;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.lanmerix.gog.util.IabHelper;
import com.lanmerix.lib.ecLogUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Google Play billing of the game, and the notices the game posts: a Handler on the main looper,
 * so any thread may send it messages. what 6 shows the progress dialog; 2, 3 and 4 show msg.obj.
 */
class ecGoogleService extends Handler {

    private static final String TAG = ecGoogleService.class.getSimpleName();
    private static final int RC_REQUEST = 10001;
    // Product idx of InAppPurchase and nativeSetProductPrice is the index in this list.
    static final List<String> PRODUCT_IDS = Arrays.asList("gog_item_0", "gog_item_1", "gog_item_2",
            "gog_item_3", "gog_item_4", "gog_item_5", "gog_item_6");

    private final GoGActivity mActivity;
    private IabHelper mHelper;
    private ProgressDialog mProgressDialog;

    ecGoogleService(GoGActivity activity) {
        super(Looper.getMainLooper());
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 6:
                // The dialog is not cancelable, so the player cannot close it; only
                // HideProgressDialog closes it.
                mProgressDialog = new ProgressDialog(mActivity, R.style.dialog);
                mProgressDialog.setMessage(mActivity.getString(R.string.waiting));
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                break;
            case 2:
            case 3:
            case 4:
                // msg.obj must be a String for these three codes, since any other object makes the
                // cast throw.
                Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_LONG).show();
                break;
        }
    }

    public void HideProgressDialog() {
        // Posting runs the dismissal on the main thread, after any what 6 message already queued,
        // so a show sent just before the hide is still closed.
        post(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        });
    }

    public void GoogleService() {
        IabHelper helper = new IabHelper(mActivity);
        // When startSetup fails mHelper stays null, which turns the purchase, inventory and price
        // calls below into no-ops.
        if (helper.startSetup()) mHelper = helper;
        else ecLogUtil.ecLogInfo(TAG, "In-app billing is not available");
    }

    public IabHelper getIabHelper() {
        return mHelper;
    }

    public void onDestroy() {
        mHelper.dispose();
        mHelper = null;
    }

    public void Google_Purchase(int idx) {
        if (mHelper == null) return;
        // idx indexes PRODUCT_IDS, so 0 to 6 are valid; for example, 3 buys "gog_item_3". An
        // unpaid result is only logged and is neither consumed nor reported.
        mHelper.launchPurchaseFlow(mActivity, PRODUCT_IDS.get(idx), RC_REQUEST, new IabHelper.OnPurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(String sku, boolean paid) {
                if (paid) Credit(sku);
                else ecLogUtil.ecLogInfo(TAG, "Purchase not paid: " + sku);
            }
        });
    }

    /** Owned items that were never consumed, such as an interrupted purchase, are credited now. */
    public void QueryInventory() {
        if (mHelper == null) return;
        for (String sku : mHelper.queryOwned()) Credit(sku);
    }

    public void GetProductPrice() {
        if (mHelper == null) return;
        // Prices come back keyed by product id; an id missing from the answer is skipped, so the
        // engine gets no price for that index.
        Map<String, String> prices = mHelper.queryPrices(PRODUCT_IDS);
        for (int i = 0; i < PRODUCT_IDS.size(); i++) {
            if (prices.containsKey(PRODUCT_IDS.get(i)))
                GoGActivity.nativeSetProductPrice(i, prices.get(PRODUCT_IDS.get(i)));
        }
    }

    /**
     * The item is consumed before it is reported, and a sku not in PRODUCT_IDS reaches ResPurchase
     * as -1.
     */
    private void Credit(String sku) {
        mHelper.consume(sku);
        mActivity.ResPurchase(PRODUCT_IDS.indexOf(sku));
    }
}
