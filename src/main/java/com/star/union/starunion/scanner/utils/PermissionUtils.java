/*
 * Answers the listener at once when the camera is already allowed. Otherwise it keeps the listener
 * in a static field and requests; the activity's forwarded result finds it by request code.
 */
package com.star.union.starunion.scanner.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.star.union.network.plugin.interfaces.CheckRequestPermissionsListener;

/**
 * Asks for the camera permission. When it must be requested, the activity hands its
 * onRequestPermissionsResult to this class, which answers the waiting listener.
 */
public class PermissionUtils {
    private static final int CAMERA_REQUEST = 3001;
    /**
     * Only one listener waits at a time; a second request before the answer replaces the first.
     */
    private static CheckRequestPermissionsListener waiting;

    public static void requestCameraPermission(Activity activity, CheckRequestPermissionsListener listener) {
        String[] camera = {Manifest.permission.CAMERA};
        // Before Android 6.0 permissions are granted at install, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            listener.onAllPermissionOk(camera);
            return;
        }
        waiting = listener;
        activity.requestPermissions(camera, CAMERA_REQUEST);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        CheckRequestPermissionsListener listener = waiting;
        if (requestCode != CAMERA_REQUEST || listener == null) {
            return;
        }
        // Cleared before calling back, so a repeated result cannot answer the same listener twice.
        waiting = null;
        // An empty result, as when the request is interrupted, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listener.onAllPermissionOk(permissions);
        } else {
            listener.onPermissionDenied(permissions);
        }
    }
}
