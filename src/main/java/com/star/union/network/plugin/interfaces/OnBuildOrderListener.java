/*
 * Outcome of ElvaTorSDK.buildOrder: the order the backend created, or its code and message.
 */
package com.star.union.network.plugin.interfaces;

import com.star.union.network.entity.response.OrderInfo;

public interface OnBuildOrderListener {
    void success(OrderInfo orderInfo);

    void failed(int code, String msg);
}
