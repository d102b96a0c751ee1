/*
 * Outcome of ElvaTorSDK.loadSkuIds: the store product ids mapped from the game's own ids.
 */
package com.star.union.network.plugin.interfaces;

import com.star.union.network.entity.response.PidResponse;

public interface OnQuerySkuListener {
    void result(PidResponse pidResponse);

    void failed(int code, String msg);
}
