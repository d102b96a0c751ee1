/*
 * Small helpers shared by the network core, the sign-in and pay wrappers and the Unity bridge:
 * one Gson, the SDK's own shared preferences, manifest meta-data, class presence, MD5, the MAC
 * address sent with each request and random nonces.
 */
package com.star.union.network.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.gson.Gson;

import java.math.BigInteger;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.SecureRandom;

public class ElvaTorUtil {
    private static final String PREFERENCES = "elvator_sdk";
    private static final String NONCE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * "" when the key holds nothing.
     */
    public static String getDataFromSharedPreferences(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void saveDataToSharedPreferences(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void removeToSharedPreferences(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }

    /**
     * The application's meta-data value as text, "" when it is absent or unreadable.
     */
    public static String readMetaDataFromApplication(Context context, String key) {
        Object value = metaData(context).get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * For meta-data given as a number, such as a client id; 0 when it is absent.
     */
    public static int readMetaIntDataFromApplication(Context context, String key) {
        return metaData(context).getInt(key);
    }

    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("read meta-data failed", e);
        }
        return new Bundle();
    }

    public static boolean isPresent(String className) {
        return Logger.isPresent(className);
    }

    /**
     * The 32-digit lowercase hex MD5 of the UTF-8 text.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            Logger.e("md5 failed", e);
            return "";
        }
    }

    /**
     * The hardware address of wlan0 as aa:bb:..., or the fixed 02:00:00:00:00:00 that Android
     * reports to apps when the address is hidden.
     */
    public static String getMac(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address != null) {
                StringBuilder mac = new StringBuilder();
                for (byte b : address) {
                    mac.append(mac.length() == 0 ? "" : ":").append(String.format("%02x", b));
                }
                return mac.toString();
            }
        } catch (Exception e) {
            Logger.e("read mac failed", e);
        }
        return "02:00:00:00:00:00";
    }

    /**
     * length random letters and digits, for a sign-in nonce.
     */
    public static String random(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(NONCE_CHARS.charAt(random.nextInt(NONCE_CHARS.length())));
        }
        return text.toString();
    }
}
