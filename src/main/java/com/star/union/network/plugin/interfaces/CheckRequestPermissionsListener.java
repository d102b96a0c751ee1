/*
 * The answer to a runtime permission request: all granted, or the ones denied.
 */
package com.star.union.network.plugin.interfaces;

public interface CheckRequestPermissionsListener {
    void onAllPermissionOk(String[] permissions);

    void onPermissionDenied(String[] permissions);
}
