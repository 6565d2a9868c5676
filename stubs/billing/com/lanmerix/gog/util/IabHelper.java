package com.lanmerix.gog.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for Google Play in-app billing (the IAB helper and the billing service behind it), which
 * is not rebuilt. Only the members ecGoogleService calls. The store's side is static: whoever plays
 * the store (the launcher, a test) sets the products' prices; a purchase comes back paid, and an
 * item is owned, only after a test's own call to setPaid or addOwned. Otherwise it answers unpaid.
 */
public class IabHelper {

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(String sku, boolean paid);
    }

    private static final String STORE_PACKAGE = "com.android.vending";
    private static final Map<String, String> sPrices = new ConcurrentHashMap<String, String>();
    private static final Set<String> sOwned = ConcurrentHashMap.newKeySet();
    private static volatile boolean sPaid = false;

    public static void setPrice(String sku, String price) {
        sPrices.put(sku, price);
    }

    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public static void addOwned(String sku) {
        sOwned.add(sku);
    }

    private final Context mContext;
    private int mRequestCode = -1;
    private String mPendingSku;
    private OnPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context) {
        mContext = context;
    }

    /** Billing is there when the store app is installed. */
    public boolean startSetup() {
        try {
            mContext.getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the store's purchase screen; its answer comes back through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnPurchaseFinishedListener listener) {
        mRequestCode = requestCode;
        mPendingSku = sku;
        mPurchaseListener = listener;
        act.startActivityForResult(new Intent(STORE_PACKAGE + ".billing.BUY").setPackage(STORE_PACKAGE).putExtra("sku", sku), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnPurchaseFinishedListener listener = mPurchaseListener;
        dispose();
        boolean paid = resultCode == Activity.RESULT_OK && sPaid;
        if (paid) sOwned.add(mPendingSku);
        listener.onPurchaseFinished(mPendingSku, paid);
        return true;
    }

    /** The items bought and not yet consumed. */
    public List<String> queryOwned() {
        return new ArrayList<String>(sOwned);
    }

    /** The store's price of each of the products it sells. */
    public Map<String, String> queryPrices(List<String> skus) {
        Map<String, String> prices = new HashMap<String, String>(sPrices);
        prices.keySet().retainAll(skus);
        return prices;
    }

    public void consume(String sku) {
        sOwned.remove(sku);
    }

    public void dispose() {
        mPurchaseListener = null;
        mRequestCode = -1;
    }
}
