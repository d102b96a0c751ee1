/*
 * Stand-in for Google Sign-In's account: the signed-in user's id, email account and ID token.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private final String id;
    private final String idToken;

    GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public Account getAccount() {
        return new Account(id + "@example.com", "com.google");
    }
}
