/*
 * Persists the standard analytics ids in a private SharedPreferences file: an install id and date
 * created once, a session id, a cached segment, the last known user id, a saved sdid and a
 * background timestamp. Every accessor resolves the application context, so any Context works.
 * Writes use apply(), which saves in the background, except rotateSessionIdDurable, whose commit()
 * writes synchronously so the crash handler's rotation is saved before it hands the crash on.
 */
package com.star.union.elvator.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

final class FhStandardIdsStore {

    private static final String K_BG_ELAPSED = "fh_bg_elapsed_realtime";
    private static final String K_INSTALL_DATE = "fh_install_date";
    private static final String K_INSTALL_ID = "fh_install_id";
    private static final String K_LAST_KNOWN_USER_ID = "fh_last_known_user_id";
    private static final String K_SAVED_SDID = "fh_saved_sdid";
    private static final String K_SEGMENT = "fh_segment_cached";
    private static final String K_SESSION_ID = "fh_session_id";
    private static final String PREFS = "fh_live_standard_ids";

    /**
     * In-memory copy of the last known user id; while it is empty, getLastKnownUserId rereads
     * preferences on each call.
     */
    private static String lastKnownUserID = "";

    private FhStandardIdsStore() {
    }

    static void clearBackgroundMark(Context context) {
        prefs(context).edit().remove(K_BG_ELAPSED).apply();
    }

    /**
     * Returns the stored elapsed-realtime mark, or 0 when none is set; clearBackgroundMark removes
     * it.
     */
    static long getBackgroundElapsed(Context context) {
        return prefs(context).getLong(K_BG_ELAPSED, 0L);
    }

    /**
     * The id and date are written together only when no id exists, so later calls never change
     * them. The date uses the device's default time zone in yyyy-MM-dd form.
     */
    static void ensureInstall(Context context) {
        SharedPreferences p = prefs(context);
        if (!TextUtils.isEmpty(p.getString(K_INSTALL_ID, null))) {
            return;
        }
        String id = UUID.randomUUID().toString();
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        p.edit().putString(K_INSTALL_ID, id).putString(K_INSTALL_DATE, date).apply();
    }

    static String getLastKnownUserId(Context context) {
        if (TextUtils.isEmpty(lastKnownUserID)) {
            lastKnownUserID = prefs(context).getString(K_LAST_KNOWN_USER_ID, "");
        }
        return lastKnownUserID;
    }

    static String getSavedSdid(Context context) {
        return prefs(context).getString(K_SAVED_SDID, null);
    }

    static String getSegmentOrDefault(Context context) {
        String s = prefs(context).getString(K_SEGMENT, null);
        return !TextUtils.isEmpty(s) ? s : "no_segment";
    }

    static String installDate(Context context) {
        ensureInstall(context);
        return prefs(context).getString(K_INSTALL_DATE, "");
    }

    static String installId(Context context) {
        ensureInstall(context);
        return prefs(context).getString(K_INSTALL_ID, "");
    }

    static void markBackgroundRealtime(Context context, long elapsedRealtime) {
        prefs(context).edit().putLong(K_BG_ELAPSED, elapsedRealtime).apply();
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * apply() writes asynchronously; the crash path uses rotateSessionIdDurable instead.
     */
    static void rotateSessionId(Context context) {
        String id = UUID.randomUUID().toString();
        prefs(context).edit().putString(K_SESSION_ID, id).apply();
    }

    static void rotateSessionIdDurable(Context context) {
        String id = UUID.randomUUID().toString();
        prefs(context).edit().putString(K_SESSION_ID, id).commit();
    }

    /**
     * Empty ids and values equal to the cached one are skipped, avoiding a preferences write on
     * every event.
     */
    static void saveLastKnownUserId(Context context, String userId) {
        if (!TextUtils.isEmpty(userId) && !userId.equals(lastKnownUserID)) {
            lastKnownUserID = userId;
            prefs(context).edit().putString(K_LAST_KNOWN_USER_ID, userId).apply();
        }
    }

    static void saveSdid(Context context, String sdid) {
        if (TextUtils.isEmpty(sdid)) {
            return;
        }
        prefs(context).edit().putString(K_SAVED_SDID, sdid).apply();
    }

    /**
     * Creates and stores a session id lazily when none exists, so callers always receive a
     * non-empty id.
     */
    static String sessionId(Context context) {
        SharedPreferences p = prefs(context);
        String id = p.getString(K_SESSION_ID, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            p.edit().putString(K_SESSION_ID, id).apply();
        }
        return id;
    }

    /**
     * Null or empty becomes "no_segment", matching the fallback in getSegmentOrDefault.
     */
    static void setSegment(Context context, String segment) {
        prefs(context).edit().putString(K_SEGMENT, TextUtils.isEmpty(segment) ? "no_segment" : segment).apply();
    }
}
