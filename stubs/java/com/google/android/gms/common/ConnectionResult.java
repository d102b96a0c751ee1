/*
 * Stand-in for Play services' ConnectionResult: the status code of an available Play services.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
