/*
 * Stand-in for Google Sign-In (the legacy API). The picker screen signs in the one local test
 * user, whose id is the setting standin.user; its ID token, given when the options ask for one,
 * is built from that id. The SDK reads the picker's answer from its data alone, so the stand-in
 * reads the outcome from its own state: with no test user (the setting empty) the user backs out,
 * a cancel.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** The options of the picker screen last opened and not yet answered. */
    static GoogleSignInOptions pending;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInOptions options = pending;
        pending = null;
        String id = System.getProperty("standin.user", "test-user");
        if (options == null || id.isEmpty()) {
            return Tasks.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, "sign in cancelled"));
        }
        return Tasks.forResult(new GoogleSignInAccount(id, options.serverClientId == null ? null : "google-id." + id));
    }
}
