/*
 * Outcome of a purchase started through StarAccount.pay.
 */
package com.star.union.network.plugin.interfaces;

public interface OnPayListener {
    void paySuccess(String result);

    void payComplete(String orderId);

    void payFailed(int code, String message);

    void payCancel();

    void checkOrderResult(String result);
}
