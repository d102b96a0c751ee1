/* Stand-in for the AppCoins SDK's SkuDetailsParams: the skus asked for and their type. */
package com.appcoins.sdk.billing;

import java.util.List;

public class SkuDetailsParams {
    String itemType;
    List<String> skus;

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setMoreItemSkus(List<String> skus) {
        this.skus = skus;
    }
}
