// Stand-in for HMS IAP's purchase request; the store stand-in uses the fields it keeps, the others are not needed.
package com.huawei.hms.iap.entity;

public class PurchaseIntentWithPriceReq {
    public String productId;
    public String productName;
    public String amount;
    public String currency;
    public String developerPayload;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    /**
     * These four setters keep nothing in this stub, unlike HMS's request, which holds each value.
     */
    public void setPriceType(int priceType) {
    }

    public void setSdkChannel(String sdkChannel) {
    }

    public void setServiceCatalog(String serviceCatalog) {
    }

    public void setCountry(String country) {
    }
}
