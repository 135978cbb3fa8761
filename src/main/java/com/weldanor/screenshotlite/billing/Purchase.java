/*
 * Parses the JSON once in the constructor and keeps only productId and developerPayload. Malformed
 * JSON throws JSONException, while a missing key yields an empty string through optString.
 */
package com.weldanor.screenshotlite.billing;

import org.json.JSONException;
import org.json.JSONObject;

// An in-app purchase, parsed from the purchase JSON the store sends.
public class Purchase {
    private final String sku;
    private final String developerPayload;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        sku = o.optString("productId");
        developerPayload = o.optString("developerPayload");
    }

    public String getSku() { return sku; }
    public String getDeveloperPayload() { return developerPayload; }
}
