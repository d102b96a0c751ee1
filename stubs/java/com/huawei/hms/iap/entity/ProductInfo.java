/*
 * Stand-in for HMS IAP's product details: the store prices in USD; the stand-in store has no
 * subscription periods or special prices.
 */
package com.huawei.hms.iap.entity;

import java.util.Locale;

public class ProductInfo {
    private final String productId;
    private final int priceType;
    private final long microsPrice;

    public ProductInfo(String productId, int priceType, long microsPrice) {
        this.productId = productId;
        this.priceType = priceType;
        this.microsPrice = microsPrice;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return String.format(Locale.US, "US$%.2f", microsPrice / 1000000.0);
    }

    public long getMicrosPrice() {
        return microsPrice;
    }

    public String getCurrency() {
        return "USD";
    }

    /**
     * This stub uses the product id as the name, not the name set in the store.
     */
    public String getProductName() {
        return productId;
    }

    public String getProductDesc() {
        return productId + (priceType == 2 ? " (subscription)" : "");
    }

    public String getOriginalLocalPrice() {
        return getPrice();
    }

    public String getSubPeriod() {
        return null;
    }

    public String getSubSpecialPeriod() {
        return null;
    }

    public String getSubSpecialPrice() {
        return null;
    }

    public long getSubSpecialPriceMicros() {
        return 0;
    }
}
