/* Stand-in for the AppCoins SDK's SkuDetails: a store product with its USD price. */
package com.appcoins.sdk.billing;

/**
 * Holds one product as given; title and description repeat the sku, and the currency is always
 * USD.
 */
public class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;
    private final long priceAmountMicros;

    SkuDetails(String sku, String type, String price, long priceAmountMicros) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return sku;
    }

    public String getDescription() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return "USD";
    }
}
