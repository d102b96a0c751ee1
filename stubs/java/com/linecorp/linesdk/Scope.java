/*
 * Stand-in for the LINE SDK's permission scopes, those asked for here.
 */
package com.linecorp.linesdk;

public class Scope {
    public static final Scope PROFILE = new Scope("profile");
    public static final Scope OPENID_CONNECT = new Scope("openid");

    public final String code;

    private Scope(String code) {
        this.code = code;
    }
}
