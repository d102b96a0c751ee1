/*
 * Outcome of ElvaTorSDK.bindThird and unbindThird.
 */
package com.star.union.network.plugin.interfaces;

import com.star.union.network.entity.response.AccountInfo;

/**
 * Called after a successful bind, and also after a successful unbindThird.
 */
public interface OnBindListener {
    void onBindSuccess(AccountInfo accountInfo);

    void onBindFailed(int code, String msg);
}
