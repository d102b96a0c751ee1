/*
 * Outcome of ElvaTorSDK.loginByThird; the first argument echoes the channel the caller passed.
 */
package com.star.union.network.plugin.interfaces;

import com.star.union.network.entity.response.AccountInfo;

public interface OnLoginListener {
    void onLoginSucceed(String channel, AccountInfo accountInfo);

    void onLoginFailed(String channel, int code, String msg);

    void onLoginCancel(String channel);
}
