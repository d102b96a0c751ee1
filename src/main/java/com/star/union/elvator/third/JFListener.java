/*
 * Receives the JueFeng (JF) channel SDK's callbacks, which ThirdJF forwards by method name. The
 * SDK's result objects come through as Object; ThirdJF.jfInvokeGet and jfGetField read them.
 */
package com.star.union.elvator.third;

public interface JFListener {
    void onInitSuccess(String initParams, boolean initSuccess);

    void onInitFaild(String msg);

    void onLoginSuccess(Object loginResult);

    void onLoginFailed(Object loginResult);

    void onLogoutLogin();

    void onExit(String message);

    void onCancleExit(String message);

    void onPaySuccessCallback(Object payResult);

    void onSwitchAccountSuccess(Object loginResult);

    void onPayFaildCallback(Object payResult);

    void onSyncSuccess();

    void onCreatedOrder(Object orderInfo);

    void onGameSwitchAccount();
}
