/*
 * Stand-in for Google Sign-In's status codes: the one a cancelled sign-in ends with.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInStatusCodes {
    public static final int SIGN_IN_CANCELLED = 12501;
}
