/*
 * Stand-in for the LINE SDK's OpenID Connect ID token, which the project only checks is there.
 */
package com.linecorp.linesdk;

public class LineIdToken {
}
