/* Stand-in for the AppCoins SDK's PurchasesResult. */
package com.appcoins.sdk.billing;

import java.util.List;

/**
 * Pairs the owned purchases with the query's response code.
 */
public class PurchasesResult {
    private final List<Purchase> purchases;
    private final int responseCode;

    PurchasesResult(List<Purchase> purchases, int responseCode) {
        this.purchases = purchases;
        this.responseCode = responseCode;
    }

    public List<Purchase> getPurchases() {
        return purchases;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
