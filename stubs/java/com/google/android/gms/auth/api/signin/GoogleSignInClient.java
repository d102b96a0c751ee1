/*
 * Stand-in for Google Sign-In's client: the intent of the account picker screen and sign-out.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** The picker screen; its answer is read by GoogleSignIn.getSignedInAccountFromIntent. */
    public Intent getSignInIntent() {
        GoogleSignIn.pending = options;
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
    }

    public Task<Void> signOut() {
        GoogleSignIn.pending = null;
        return Tasks.forResult(null);
    }
}
