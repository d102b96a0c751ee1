/*
 * Stand-in for HMS Account Kit's signed-in account: its open id and ID token.
 */
package com.huawei.hms.support.account.result;

public class AuthAccount {
    private final String openId;
    private final String idToken;

    public AuthAccount(String openId, String idToken) {
        this.openId = openId;
        this.idToken = idToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getIdToken() {
        return idToken;
    }
}
