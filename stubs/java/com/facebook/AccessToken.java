/*
 * Stand-in for the Facebook SDK's AccessToken, under the minified names the project calls:
 * static p setCurrentAccessToken, static c getCurrentAccessToken, l getToken, m getUserId,
 * n isExpired. Tokens made here do not expire.
 */
package com.facebook;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static void p(AccessToken accessToken) {
        current = accessToken;
    }

    public static AccessToken c() {
        return current;
    }

    public String l() {
        return token;
    }

    public String m() {
        return userId;
    }

    public boolean n() {
        return false;
    }
}
