/*
 * Stand-in for HMS Account Kit's sign-in parameters: whether an ID token is asked for.
 */
package com.huawei.hms.support.account.request;

public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams(false);

    public final boolean idToken;

    AccountAuthParams(boolean idToken) {
        this.idToken = idToken;
    }
}
