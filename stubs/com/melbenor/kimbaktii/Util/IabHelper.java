/*
 * Stand-in for the in-app billing helper (the billing service can't be had here). It answers
 * unpaid: a purchase fails unless a test's own call to setPaidForTest has made it answer paid.
 * A paid purchase stays in the inventory until it is consumed.
 */
package com.melbenor.kimbaktii.Util;

import android.app.Activity;
import android.content.Intent;

public class IabHelper {

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private static boolean paid = false;
    private Inventory inventory = new Inventory();

    /** Only for tests: whether purchases answer paid. */
    public static void setPaidForTest(boolean answerPaid) {
        paid = answerPaid;
    }

    /**
     * No setup step is needed first; the usual IabHelper throws if startSetup has not finished.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        if (!paid) {
            listener.onIabPurchaseFinished(new IabResult(false), null);
            return;
        }
        Purchase purchase = new Purchase(sku, extraData);
        inventory.addPurchase(purchase);
        listener.onIabPurchaseFinished(new IabResult(true), purchase);
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        // Calls back at once on the caller's thread, where the usual helper queries on a worker
        // thread and posts the answer back.
        listener.onQueryInventoryFinished(new IabResult(true), inventory);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        inventory.erasePurchase(purchase.getSku());
        listener.onConsumeFinished(purchase, new IabResult(true));
    }

    /** The stand-in answers in launchPurchaseFlow, so no activity result is its. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
