/*
 * Stand-in for the LINE SDK's permission scopes, those asked for here.
 */
package com.linecorp.linesdk;

public class Scope {
    public static final Scope PROFILE = new Scope();
    public static final Scope OPENID_CONNECT = new Scope();

    private Scope() {
    }
}
