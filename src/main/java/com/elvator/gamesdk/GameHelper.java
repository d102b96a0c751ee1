/*
 * Static helpers called from the Unity side: Firebase Crashlytics reporting, opening a Facebook
 * page, notification and permission checks, the notification settings screen, purchase logging and
 * file deletion. setCrashUserId stores mUserId, which reportException applies again before
 * recording each exception. Methods that take no Activity use UnityPlayer.currentActivity, so a
 * Unity activity must be running.
 */
package com.elvator.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.star.union.network.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import com.facebook.appevents.AppEventsLogger;

public class GameHelper {
    /**
     * Last id passed to setCrashUserId; null until then, and applied again to Crashlytics before
     * each reported exception when it is non-empty.
     */
    private static String mUserId;

    public static IHelperCallback iHelperCallback;

    /**
     * Builds an exception whose message joins the name, the message and the extra info as JSON,
     * with causeMessage as the cause's message, and records it in Crashlytics as a non-fatal.
     */
    public static void reportException(String exceptionName,String exceptionMsg,String causeMessage,HashMap<String,String> extraInfo) {
        Logger.i("not support reportException");

        Bundle bundle = new Bundle();

        // The map is copied into a Bundle so it can reuse bundleToJson; a null map yields {}.
        if (extraInfo != null) {
            for (Map.Entry<String, String> entry : extraInfo.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }

        String extraInfoJson = GameHelper.bundleToJson(bundle);
        Logger.i("Firebase reportException extraInfoJson: " + extraInfoJson);
        String exceptionContent = "exceptionName:" + exceptionName + " exceptionMsg:" + exceptionMsg + " extraInfo:" + extraInfoJson;
        Logger.i("Firebase reportException exceptionContent: " + exceptionContent);

        Exception exception = new Exception(exceptionContent,new Throwable(causeMessage));
        if (isNonEmpty(mUserId)) {
            FirebaseCrashlytics.getInstance().setUserId(mUserId);
        }
        FirebaseCrashlytics.getInstance().recordException(exception);
    }

    /**
     * Copies each bundle key into a JSON object; a value that JSONObject.put rejects is logged and
     * skipped, and a null bundle gives {}.
     */
    public static String bundleToJson(Bundle data) {
        JSONObject json = new JSONObject();
        if (data != null) {
            Set<String> keys = data.keySet();
            for (String key : keys) {
                try {
                    json.put(key, data.get(key));
                } catch (JSONException e) {
                    Logger.w(e.getMessage());
                }
            }
        }
        return json.toString();
    }

    /**
     * Adds a line such as tag=net, log=timeout to the Crashlytics log, which is attached to later
     * crash reports.
     */
    public static void logCrashInfo(String tag, String content){
        String logInfo = new StringBuffer()
                .append("tag=").append(tag).append(", ")
                .append("log=").append(content)
                .toString();
        Logger.i("Firebase logInfo:  " + logInfo);
        FirebaseCrashlytics.getInstance().log(logInfo);
    }
    /**
     * A null or empty key is only logged and is not sent.
     */
    public static void setCustomKey(String key, String value) {
        if (isNonEmpty(key)) {
            Logger.i("Firebase crash setVule (" + key + ", " + value + ")");
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        }
        else{
            Logger.i("Firebase crash setVule failed, key is null");
        }
    }

    /**
     * Returns the text between the last slash and the last dot, so a/b/c.txt gives c; returns null
     * when either character is missing, and it requires the last dot to come after the last slash
     * or substring throws.
     */
    public String getFileName(String pathandname){

        int start=pathandname.lastIndexOf("/");
        int end=pathandname.lastIndexOf(".");
        if(start!=-1 && end!=-1){
            return pathandname.substring(start+1,end);
        }else{
            return null;
        }
    }
    /**
     * A null id becomes an empty string, which is still sent, and which stops reportException from
     * applying an id again.
     */
    public static void setCrashUserId(String userId) {
        if (userId == null){
            userId = "";
        }

        mUserId = userId;
        FirebaseCrashlytics.getInstance().setUserId(mUserId);
        Logger.i("Firebase userID is: " + userId);
    }

    /**
     * Starts the VIEW intent from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
     * set; getFacebookPageURL picks the URL.
     */
    public static void OpenFB(String url, String alternateUrl) {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        Intent facebookIntent = new Intent();
        facebookIntent.setAction(Intent.ACTION_VIEW);
        String facebookUrl = getFacebookPageURL(context,url,alternateUrl);
        facebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        facebookIntent.setData(Uri.parse(facebookUrl));
        context.startActivity(facebookIntent);
    }

    /**
     * Any exception from the check counts as notifications disabled.
     */
    public static boolean isNotificationEnabled() {

        Context ctx = UnityPlayer.currentActivity.getApplicationContext();
        boolean enabled;
        try {
            enabled = NotificationManagerCompat.from(ctx).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
            enabled = false;
        }
        return enabled;
    }

    private static String getFacebookPageURL(Context context, String url, String alternateUrl) {
        PackageManager packageManager = context.getPackageManager();

        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + alternateUrl;
            } else { //older versions of fb app
                return url;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return alternateUrl; //normal web url
        }
    }
    public static boolean isNonEmpty(String s) {
        return s != null && s.length() > 0;
    }

    /**
     * From API 26 the package goes in the provider extra; older releases read the app_package and
     * app_uid extras for the same action.
     */
    public static void gotoPushSetting(Activity activity){

        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
        }
        else {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void SetActivity(Activity activity){
        GameHelper.activity = activity;
    }

    /**
     * The price is parsed as a double and the currency as an ISO 4217 code; a bad number throws
     * NumberFormatException and an unknown code throws IllegalArgumentException.
     */
    public static void LogPurchase(String price, String currency){
        AppEventsLogger.newLogger(UnityPlayer.currentActivity.getApplicationContext()).logPurchase(BigDecimal.valueOf(Double.parseDouble(price)), Currency.getInstance(currency));
    }
    static Activity activity;
    /**
     * Returns true when the permission is not granted, so every check below answers whether a
     * permission is missing.
     */
    public static boolean lacksPermission(String permission) {
        Context ctx = UnityPlayer.currentActivity.getApplicationContext();
        return ContextCompat.checkSelfPermission(ctx, permission) !=
                PackageManager.PERMISSION_GRANTED;
    }
    public static boolean lacksPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) !=
                PackageManager.PERMISSION_GRANTED;
    }
    public static boolean checkCameraPermission(){
        return lacksPermission("android.permission.CAMERA");
    }
    /**
     * On TIRAMISU and later this checks READ_MEDIA_IMAGES, and from M it checks
     * READ_EXTERNAL_STORAGE; below M it returns false, because there permissions are granted at
     * install.
     */
    public static boolean CheckAlbumPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return lacksPermission("android.permission.READ_MEDIA_IMAGES");
            // Build.VERSION_CODES.TIRAMISU为33
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return lacksPermission("android.permission.READ_EXTERNAL_STORAGE");
        }
        return false;
    }
    /**
     * Deletes only regular files; a directory or a missing path returns false.
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }
}
