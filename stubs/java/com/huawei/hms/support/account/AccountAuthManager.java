/*
 * Stand-in for HMS Account Kit. The Huawei ID sign-in screen signs in the one local test user,
 * whose open id is the setting standin.user, with an ID token built from that id when the
 * parameters ask for one. The SDK reads the screen's answer from its data alone, so the stand-in
 * reads the outcome from its own state: with no test user (the setting empty) the user backs out,
 * a cancel (2012).
 */
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

public final class AccountAuthManager {
    /** The parameters of the sign-in screen last opened and not yet answered. */
    public static AccountAuthParams pending;

    private AccountAuthManager() {
    }

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService(params);
    }

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        AccountAuthParams params = pending;
        pending = null;
        String openId = System.getProperty("standin.user", "test-user");
        if (params == null || openId.isEmpty()) {
            return new Task<>(null, new ApiException(2012, "sign in cancelled"));
        }
        return new Task<>(new AuthAccount(openId, params.idToken ? "hw-id." + openId : null), null);
    }
}
