/*
 * Declares the callbacks a host receives from the SDK. They carry results of login, bind, unbind
 * and verify flows with channel ids and AccountInfo, plus push tokens, init status, deep-link and
 * conversion data, SKU and subscription loading outcomes, deletion results and unread push data.
 * Failures report an int code with a message, and SKU callbacks carry the subsType as well.
 */
package com.star.union.network.listener;

import com.star.union.network.entity.response.AccountInfo;

import java.util.Map;

import org.json.JSONObject;

public interface IElvaTorListener {

    void loginSuccess(String channelId, AccountInfo accountInfo);

    void loginFailed(int code, String channelId, String msg);

    void verifyCancel();
    void cancelLogin();
    void cancelBind();
    void bindSuccess(AccountInfo accountInfo);
    void bindFailed(int code, String msg);
    void verifySuccess(String channelId, AccountInfo accountInfo);
    void verifyFailed(int code, String msg);
    void cancelUnBind();
    void unBindSuccess(AccountInfo accountInfo);
    void unBindFailed(int code, String msg);
    void loadBindInfo(AccountInfo accountInfo);
    void onNewToken(String token);
    void onInit(int code, String msg);

    default void onDeepLinkResolved(String countryCode, String code, Map<String, String> mapData, boolean activeSync) {
    }

    void conversionData(JSONObject jsonObject);

    void needShowDma(boolean show);
    void deleteResult(int code);
    void loadSkuSuccess(String skus, String subsType);
    void loadSkuFailed(int code, String message, String subsType);
    void loadSubSuccess(String subs);
    void loadSubFailed(int code, String message);
    void mdaResponse(int choice, int step);

    void unReadMessage(String pushData);

    default void networkDiagnostics(String result) {
    }

    /** The web module's device-level match (ThirdStarWeb): code 0 with the level code, else the failure. */
    default void deviceLevelCallback(int code, String message, String levelCode) {
    }
}
