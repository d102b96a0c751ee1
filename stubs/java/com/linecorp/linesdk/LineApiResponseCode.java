/*
 * Stand-in for the LINE SDK's response codes.
 */
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS, CANCEL, NETWORK_ERROR, SERVER_ERROR, AUTHENTICATION_AGENT_ERROR, INTERNAL_ERROR
}
