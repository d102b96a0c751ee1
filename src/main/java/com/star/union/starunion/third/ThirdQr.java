/*
 * Starts QR scanning for a game account. openScanCode saves the app, game, account, nickname and
 * role values into static fields, then opens ApplyPermissionActivity. toScanCodePage asks for the
 * camera permission: on success it finishes the given activity and opens QRScannerActivity, and on
 * denial it either finishes it at once or, when the system will no longer prompt, shows a dialog
 * leading to the app's settings page.
 */
package com.star.union.starunion.third;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.star.union.network.plugin.interfaces.CheckRequestPermissionsListener;
import com.star.union.elvator.R;
import com.star.union.starunion.scanner.app.ApplyPermissionActivity;
import com.star.union.starunion.scanner.app.QRScannerActivity;
import com.star.union.starunion.scanner.utils.PermissionUtils;

public class ThirdQr {
    /**
     * Static and process-wide, so every openScanCode call overwrites the values from the previous
     * one.
     */
    public static int appId;
    public static String gameAccountId;
    public static int gameId;
    public static String nickName;
    public static String roleId;

    /**
     * The fields are written before the activity starts, so any code it runs sees this call's
     * values.
     */
    public static void openScanCode(Activity activity, int appId, int gameId, String gameAccountId, String nickName, String roleId) {
        ThirdQr.appId = appId;
        ThirdQr.gameId = gameId;
        ThirdQr.gameAccountId = gameAccountId;
        ThirdQr.nickName = nickName;
        ThirdQr.roleId = roleId;
        ApplyPermissionActivity.start(activity);
    }

    public static void toScanCodePage(Activity activity) {
        PermissionUtils.requestCameraPermission(activity, new CheckRequestPermissionsListener() {
            @Override
            public void onAllPermissionOk(String[] permissions) {
                // The activity is finished and then used as the context to start the scanner.
                activity.finish();
                QRScannerActivity.start(activity);
            }

            @Override
            public void onPermissionDenied(String[] permissions) {
                // Below API 23 there is no rationale to check, so a denial just closes the
                // activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Only the first denied permission is checked, so permissions must not be empty. A
                    // false rationale after a denial means the system will not ask again, so the
                    // app's settings page is the only route left.
                    boolean showRationale = activity.shouldShowRequestPermissionRationale(permissions[0]);
                    if (!showRationale) {
                        AlertDialog permissionDialog = new AlertDialog.Builder(activity)
                                .setTitle(activity.getString(R.string.star_lackOfAuthority))
                                .setMessage(activity.getString(R.string.star_scanningMustUseCameraPermissions))
                                .setPositiveButton(activity.getString(R.string.star_goToSettings), (dialog, which) -> {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                                    activity.startActivity(intent);
                                })
                                .setNegativeButton(activity.getString(R.string.star_cancel), null)
                                .setCancelable(true)
                                .create();
                        // Dismissing by either button or the back key finishes the activity, so it
                        // never stays open with no dialog.
                        permissionDialog.setOnDismissListener(dialog -> activity.finish());
                        // A touch outside does not close the dialog, but setCancelable(true) still
                        // lets the back key cancel it.
                        permissionDialog.setCanceledOnTouchOutside(false);
                        permissionDialog.show();
                    } else {
                        // The system may ask again later, so the activity simply closes without a
                        // dialog.
                        activity.finish();
                    }
                } else {
                    activity.finish();
                }
            }
        });
    }


}
