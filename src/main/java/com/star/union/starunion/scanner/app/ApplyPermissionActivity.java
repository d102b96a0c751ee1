/*
 * A launch-only activity: start opens it, onCreate hands it at once to ThirdQr, and any permission
 * answer it receives goes on to PermissionUtils.
 */
package com.star.union.starunion.scanner.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.star.union.starunion.scanner.utils.PermissionUtils;
import com.star.union.starunion.third.ThirdQr;

/** A see-through screen that asks for the camera permission, then opens the scanner (ThirdQr). */
public class ApplyPermissionActivity extends Activity {
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ApplyPermissionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThirdQr.toScanCodePage(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forward, a listener waiting in PermissionUtils for the camera answer would
        // never be called.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
