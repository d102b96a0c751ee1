/* Stand-in for the AppCoins SDK's BillingFlowParams: what the app asks to buy (the stand-in's wallet sells nothing). */
package com.appcoins.sdk.billing;

public class BillingFlowParams {
    public BillingFlowParams(String sku, String skuType, String orderReference, String developerPayload, String origin) {
    }
}
