/*
 * Stand-in for HMS Account Kit's sign-in parameter builder.
 */
package com.huawei.hms.support.account.request;

/**
 * Only the ID token flag is carried over.
 */
public class AccountAuthParamsHelper {
    private boolean idToken;

    public AccountAuthParamsHelper(AccountAuthParams params) {
        idToken = params.idToken;
    }

    public AccountAuthParamsHelper setIdToken() {
        idToken = true;
        return this;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(idToken);
    }
}
