/*
 * Stand-in for HMS IAP's purchase request: the product asked for.
 */
package com.huawei.hms.iap.entity;

public class PurchaseIntentReq {
    private String productId;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPriceType(int priceType) {
    }

    public void setDeveloperPayload(String developerPayload) {
    }

    public String getProductId() {
        return productId;
    }
}
