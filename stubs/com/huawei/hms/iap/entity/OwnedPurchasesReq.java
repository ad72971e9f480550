// Stand-in for HMS IAP's owned purchases query.
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    /**
     * Ignored here; HMS filters by it.
     */
    public void setPriceType(int priceType) {
    }
}
