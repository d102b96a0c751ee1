/* Stand-in for the AppCoins SDK's SkuType. */
package com.appcoins.sdk.billing.types;

public enum SkuType {
    inapp
}
