/* Stand-in for the billing helper's purchase: a new order id and token for each purchase. */
package com.melbenor.kimbaktii.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Purchase {

    private String sku;
    private String orderId = "GPA." + UUID.randomUUID();
    private String token = UUID.randomUUID().toString();
    private String originalJson;

    /**
     * Builds its JSON from the SKU and payload, whereas the usual Purchase parses given JSON and a
     * signature.
     */
    Purchase(String sku, String developerPayload) {
        this.sku = sku;
        try {
            originalJson = new JSONObject().put("orderId", orderId).put("productId", sku)
                    .put("purchaseToken", token).put("developerPayload", developerPayload).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
