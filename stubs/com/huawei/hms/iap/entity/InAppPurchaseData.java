// Stand-in for HMS IAP's purchase data, read from its JSON: purchaseToken and purchaseState.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    /**
     * Only PURCHASED here; HMS's PurchaseState also has CANCELED and REFUNDED.
     */
    public static class PurchaseState {
        public static final int PURCHASED = 0;
    }

    private final String purchaseToken;
    private final int purchaseState;

    public InAppPurchaseData(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        purchaseToken = data.getString("purchaseToken");
        purchaseState = data.optInt("purchaseState", -1);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
