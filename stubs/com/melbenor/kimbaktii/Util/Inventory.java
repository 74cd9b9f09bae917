/* Stand-in for the billing helper's inventory: the purchases owned and not yet consumed. */
package com.melbenor.kimbaktii.Util;

import java.util.HashMap;

public class Inventory {

    /**
     * Keeps no SkuDetails, unlike the usual Inventory.
     */
    private HashMap<String, Purchase> purchases = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    void erasePurchase(String sku) {
        purchases.remove(sku);
    }
}
