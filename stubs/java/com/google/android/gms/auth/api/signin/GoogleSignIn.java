/*
 * Stand-in for Google Sign-In (the legacy API). The picker screen signs in the one local test
 * user, whose id is the setting standin.user; its ID token, given when the options ask for one,
 * is built from that id. An answer without data (the screen was closed) is a cancel.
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
        if (data == null || options == null) {
            return Tasks.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, "sign in cancelled"));
        }
        String id = System.getProperty("standin.user", "test-user");
        return Tasks.forResult(new GoogleSignInAccount(id, options.serverClientId == null ? null : "google-id." + id));
    }
}
