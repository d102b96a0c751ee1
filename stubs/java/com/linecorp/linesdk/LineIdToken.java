/*
 * Stand-in for the LINE SDK's OpenID Connect ID token: its subject and the nonce the login asked with.
 */
package com.linecorp.linesdk;

public class LineIdToken {
    private final String subject;
    private final String nonce;

    public LineIdToken(String subject, String nonce) {
        this.subject = subject;
        this.nonce = nonce;
    }

    @Override
    public String toString() {
        return "LineIdToken{sub=" + subject + ", nonce=" + nonce + "}";
    }
}
