/* Stand-in for the AppCoins SDK's ResponseCode: the codes the stand-in answers with. */
package com.appcoins.sdk.billing;

public enum ResponseCode {
    OK(0), USER_CANCELED(1), ITEM_NOT_OWNED(8);

    private final int value;

    ResponseCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
