/* Stand-in for the AppCoins SDK's BillingFlowParams: the sku to buy and the payload that rides with the purchase. */
package com.appcoins.sdk.billing;

public class BillingFlowParams {
    final String sku;
    final String developerPayload;

    public BillingFlowParams(String sku, String skuType, String orderReference, String developerPayload, String origin) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }
}
