package com.weldanor.screenshotlite.billing;

import java.util.HashMap;
import java.util.Map;

// The user's owned (and verified) in-app purchases, by SKU.
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    /**
     * Returns null when no verified purchase has this SKU.
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        // The map is keyed by SKU, so a later purchase with the same SKU replaces an earlier one.
        purchases.put(purchase.getSku(), purchase);
    }
}
