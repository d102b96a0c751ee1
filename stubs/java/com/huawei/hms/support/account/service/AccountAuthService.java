/*
 * Stand-in for HMS Account Kit's sign-in service: the intent of the Huawei ID sign-in screen and
 * sign-out.
 */
package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;

public class AccountAuthService {
    private final AccountAuthParams params;

    public AccountAuthService(AccountAuthParams params) {
        this.params = params;
    }

    /** The sign-in screen; its answer is read by AccountAuthManager.parseAuthResultFromIntent. */
    public Intent getSignInIntent() {
        AccountAuthManager.pending = params;
        return new Intent("com.huawei.hms.account.SIGN_IN").setPackage("com.huawei.hwid");
    }

    public Task<Void> signOut() {
        AccountAuthManager.pending = null;
        return new Task<>(null, null);
    }
}
