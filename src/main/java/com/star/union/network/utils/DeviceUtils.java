/*
 * Device facts that the request bodies and events carry: a stable device id, model,
 * manufacturer, language, the Android id and whether the app runs in an emulator.
 */
package com.star.union.network.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.star.sdk.data.EmulatorDetector;

import java.util.UUID;

public class DeviceUtils {
    /**
     * The Android id; where the system gives none, an id made once and kept in the SDK's
     * preferences, so the same device always sends the same id.
     */
    public static String getDeviceId(Context context) {
        String id = getAndroidId(context);
        if (TextUtils.isEmpty(id)) {
            id = ElvaTorUtil.getDataFromSharedPreferences(context, "device_id");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                ElvaTorUtil.saveDataToSharedPreferences(context, "device_id", id);
            }
        }
        return id;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceManuf() {
        return Build.MANUFACTURER;
    }

    /**
     * The language of the app's current configuration, such as "en".
     */
    public static String getDeviceLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static boolean isSimulator(Context context) {
        return EmulatorDetector.INSTANCE.isSimulator();
    }
}
