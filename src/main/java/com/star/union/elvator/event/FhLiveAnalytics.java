/*
 * Routes the SDK's live-ops analytics events to two providers, Singular and Firebase, through one
 * fan-out that isolates each provider and reports a provider's failure as a diagnostic event
 * through the other provider. Standard identifiers (install id and date, session id, segment, last
 * known user id) are kept in FhStandardIdsStore and pushed to both providers by syncStandardIds.
 * Session start, segment changes and Singular initialization all resync those ids before logging.
 * Purchase parameters come from buildIapParams, and a persisted list of reported transaction ids,
 * guarded by TXN_DEDUP_LOCK, lets repeats be detected. registerLifecycle installs lifecycle
 * tracking and a crash hook that rotates the session id, at most once per process.
 */
package com.star.union.elvator.event;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;
import com.singular.sdk.SingularAdData;
import com.star.union.network.SDKParams;
import com.star.union.network.ElvaTorEvent;
import com.star.union.network.ElvaTorSDK;
import com.star.union.network.entity.response.AccountInfo;
import com.star.union.network.utils.Logger;
import com.star.union.network.utils.ElvaTorUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class FhLiveAnalytics {

    /**
     * Fallback returned by resolveBuildSource when the manifest has no build source entry or
     * reading it throws.
     */
    private static final String DEFAULT_BUILD_SOURCE = "google_play_store";
    /**
     * Name of the provider-failure event; reportFhProviderFailure refuses to report a failure of
     * this event itself, so a failing fallback cannot trigger another report.
     */
    static final String DIAGNOSTIC_EVENT = "sdk_analytics_event_failed";
    /**
     * Set by the first registerLifecycle call; compareAndSet makes every later or concurrent call
     * return without registering again.
     */
    private static final AtomicBoolean FH_LIFECYCLE_REGISTERED = new AtomicBoolean(false);
    /**
     * Maximum number of remembered transaction ids; with 200 stored, adding one more evicts the
     * oldest.
     */
    private static final int REPORTED_TXN_CAP = 200;
    private static final String REPORTED_TXN_PREF_KEY = "fh_iap_reported_txn_ids";
    private static final SingularEventProvider SINGULAR_PROVIDER = SingularEventProvider.getInstance();
    private static final FirebaseEventProvider FIREBASE_PROVIDER = FirebaseEventProvider.getInstance();
    /**
     * Fixed fan-out order: Singular receives each event before Firebase.
     */
    private static final List<IFhEventProvider> FH_PROVIDERS = Arrays.asList(SINGULAR_PROVIDER, FIREBASE_PROVIDER);

    /**
     * Guards the read-modify-write of the stored transaction list; it is package-visible, so code
     * in this package can hold it around a check followed by a remember.
     */
    static final Object TXN_DEDUP_LOCK = new Object();

    private FhLiveAnalytics() {
    }

    /**
     * Any non-Application context yields null, letting resolveBuildSource move on to its next
     * candidate.
     */
    private static Application asApplication(Context context) {
        return context instanceof Application ? (Application) context : null;
    }

    static FirebaseEventProvider getFirebaseProvider() {
        return FIREBASE_PROVIDER;
    }

    /**
     * Only makes sure the install record exists and pushes ids to the providers; no event is
     * logged.
     */
    public static void bootstrapEarly(Context context) {
        syncStandardIds(context);
    }

    /**
     * Nulls become empty strings, currency falls back to "USD" and a null or empty source becomes
     * "legacy"; is_valid is always true. purchase_time appears only for positive times, while
     * store_transaction_timestamp is always present but empty for zero or negative ones, so
     * purchaseTimeMillis 0 gives no purchase_time and an empty timestamp. store_platform and
     * payment_gateway are both derived from currentPlatform.
     */
    static Map<String, Object> buildIapParams(String currency, double price, String fhSkuId,
                                              String extraInfo, String purchaseToken, boolean isTest,
                                              long purchaseTimeMillis, String source, boolean isRestored) {
        String safeSource = (source == null || source.isEmpty()) ? "legacy" : source;
        Map<String, Object> params = new HashMap<>();
        params.put("store_transaction_id", purchaseToken != null ? purchaseToken : "");
        params.put("fh_sku_id", fhSkuId != null ? fhSkuId : "");
        params.put("currency", currency != null ? currency : "USD");
        params.put("price", price);
        params.put("is_valid", true);
        params.put("is_restored", isRestored);
        params.put("store_platform", resolveStorePlatform());
        params.put("payment_gateway", resolvePaymentGateway());
        params.put("store_transaction_timestamp", formatStoreTransactionTimestamp(purchaseTimeMillis));
        params.put("test", isTest);
        params.put("extra_info", extraInfo != null ? extraInfo : "");
        if (purchaseTimeMillis > 0L) {
            params.put("purchase_time", purchaseTimeMillis);
        }
        params.put("source", safeSource);
        return params;
    }

    /**
     * installId and installDate create the install record if it is missing. Past 200 characters
     * the method only logs an error and still returns the whole string.
     */
    static String compactInstallInfoJson(Context context) throws Exception {
        JSONObject json = new JSONObject();
        json.put("fh_install_id", FhStandardIdsStore.installId(context));
        json.put("fh_install_date", FhStandardIdsStore.installDate(context));
        json.put("fh_build_source", resolveBuildSource(context));
        String out = json.toString();
        if (out.length() > 200) {
            Logger.e("FhLive: fh_install_info JSON > 200 chars");
        }
        return out;
    }

    /**
     * Any throwable from the SDK lookup, or absent SDK params, falls back to Google Play.
     */
    private static StorePlatform currentPlatform() {
        try {
            SDKParams sdkParams = ElvaTorSDK.getInstance().getSdkParams();
            return sdkParams != null ? StorePlatformAnalytics.fromGameId(sdkParams.getGameName()) : StorePlatform.GOOGLE_PLAY;
        } catch (Throwable ignored) {
            return StorePlatform.GOOGLE_PLAY;
        }
    }

    /**
     * Returns a copy, so the caller's map is never modified, and null params give a fresh map.
     * Standard keys are filled only when absent, so values the caller already set win; fh_user_id
     * is added only when a non-empty id is known.
     */
    public static Map<String, Object> enrichSingularEventParams(Context context, Map<String, Object> params) {
        Context appContext = context.getApplicationContext();
        FhStandardIdsStore.ensureInstall(appContext);
        Map<String, Object> merged = params != null ? new HashMap<>(params) : new HashMap<>();
        if (!merged.containsKey("fh_install_id")) {
            merged.put("fh_install_id", FhStandardIdsStore.installId(appContext));
        }
        if (!merged.containsKey("fh_install_date")) {
            merged.put("fh_install_date", FhStandardIdsStore.installDate(appContext));
        }
        if (!merged.containsKey("fh_build_source")) {
            merged.put("fh_build_source", resolveBuildSource(appContext));
        }
        String effectiveUserId = getEffectiveFhUserIdForSingular(appContext);
        if (!TextUtils.isEmpty(effectiveUserId) && !merged.containsKey("fh_user_id")) {
            merged.put("fh_user_id", effectiveUserId);
        }
        return merged;
    }

    /**
     * Each provider runs in its own try block, so an exception from Singular still lets Firebase
     * receive the event. params may be null, as the lifecycle and quit events pass.
     */
    private static void fanOutFhEvent(Context context, String eventName, Map<String, Object> params) {
        for (IFhEventProvider provider : FH_PROVIDERS) {
            try {
                provider.logFhEvent(context, eventName, params);
            } catch (Throwable error) {
                reportFhProviderFailure(context, provider, "logFhEvent", eventName, error);
            }
        }
    }

    /**
     * Produces UTC time without zone suffix or milliseconds; for example 86400000 gives
     * "1970-01-02T00:00:00". Non-positive input or a formatting error gives "".
     */
    private static String formatStoreTransactionTimestamp(long purchaseTimeMillis) {
        if (purchaseTimeMillis <= 0L) {
            return "";
        }
        try {
            // A formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe,
            // between threads.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return dateFormat.format(new Date(purchaseTimeMillis));
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Prefers the current account id and caches it as last known; with no account it returns the
     * cached value, so events after the account is gone still carry the previous id, or "" if none
     * was ever saved.
     */
    public static String getEffectiveFhUserIdForSingular(Context context) {
        AccountInfo accountInfo = ElvaTorSDK.getInstance().getAccountInfo();
        if (accountInfo != null) {
            String uid = String.valueOf(accountInfo.getAccount_id());
            FhStandardIdsStore.saveLastKnownUserId(context.getApplicationContext(), uid);
            return uid;
        }
        return FhStandardIdsStore.getLastKnownUserId(context.getApplicationContext());
    }

    /**
     * Scans the stored comma-separated list under the same lock as rememberReportedTransaction. An
     * empty id or empty list returns false, so an empty id is never treated as reported.
     */
    public static boolean isTransactionReported(Context context, String transactionId) {
        if (TextUtils.isEmpty(transactionId)) {
            return false;
        }
        synchronized (TXN_DEDUP_LOCK) {
            Context appContext = context.getApplicationContext();
            String raw = ElvaTorUtil.getDataFromSharedPreferences(appContext, REPORTED_TXN_PREF_KEY);
            if (TextUtils.isEmpty(raw)) {
                return false;
            }
            for (String existing : raw.split(",")) {
                if (transactionId.equals(existing)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The generic event goes to both providers even when adData is null; the Singular ad revenue
     * call happens only with adData, and its failure is reported separately.
     */
    public static void logFhAdMonetization(Context context, SingularAdData adData, Map<String, Object> params) {
        fanOutFhEvent(context, "fh_ad_monetization", params);
        if (adData == null) {
            return;
        }
        try {
            SINGULAR_PROVIDER.logFhAdRevenue(context, adData, params);
        } catch (Throwable error) {
            reportFhProviderFailure(context, SINGULAR_PROVIDER, "logFhAdRevenue", "fh_ad_monetization", error);
        }
    }

    public static void logFhFreeGift(Context context, Map<String, Object> params) {
        if (params == null) {
            return;
        }
        fanOutFhEvent(context, "fh_free_gift", params);
    }

    /**
     * Null params log nothing. Otherwise the generic event is fanned out and Singular additionally
     * gets a revenue call, whose failure is reported under its own method name.
     */
    public static void logFhIapPurchase(Context context, Map<String, Object> params) {
        if (params == null) {
            return;
        }
        fanOutFhEvent(context, "fh_iap_purchase", params);
        try {
            SINGULAR_PROVIDER.logFhIapRevenue(context, params);
        } catch (Throwable error) {
            reportFhProviderFailure(context, SINGULAR_PROVIDER, "logFhIapRevenue", "fh_iap_purchase", error);
        }
    }

    static void logGamePause(Context context) {
        fanOutFhEvent(context, "fh_game_pause", null);
    }

    static void logGameResume(Context context) {
        fanOutFhEvent(context, "fh_game_resume", null);
    }

    public static void logPurchasePurposeIap(Context context, String purpose, String fhSkuId) {
        Map<String, Object> params = new HashMap<>();
        params.put("purpose", purpose);
        params.put("method", "iap");
        params.put("fh_sku_id", fhSkuId != null ? fhSkuId : "");
        fanOutFhEvent(context, "purchase_purpose", params);
    }

    public static void logPurchasePurposeRewardedAd(Context context, String purpose, String locationId, String impressionId) {
        Map<String, Object> params = new HashMap<>();
        params.put("purpose", purpose);
        params.put("method", "rewarded-ad");
        params.put("location_id", locationId != null ? locationId : "");
        params.put("fh_impression_id", impressionId != null ? impressionId : "");
        fanOutFhEvent(context, "purchase_purpose", params);
    }

    /**
     * An empty segment is stored as "no_segment", then ids are resynced so both providers carry
     * the new segment before the event is sent.
     */
    public static void logRemoteApplied(Context context, String segmentName) {
        if (TextUtils.isEmpty(segmentName)) {
            segmentName = "no_segment";
        }
        FhStandardIdsStore.setSegment(context.getApplicationContext(), segmentName);
        syncStandardIds(context.getApplicationContext());
        Map<String, Object> params = new HashMap<>();
        params.put("fh_user_segment", segmentName);
        fanOutFhEvent(context, "fh_remote_applied", params);
    }

    public static void logSdidKeychainRecovered(Context context) {
        fanOutFhEvent(context, "fh_sdid_keychain_recovered", null);
    }

    public static void logSdidKeychainStored(Context context) {
        fanOutFhEvent(context, "fh_sdid_keychain_stored", null);
    }

    /**
     * Ids are synced first so providers see current values before the event; sessionId creates an
     * id if none is stored. fh_request_succeeded is sent as the string "true" or "false", not a
     * boolean.
     */
    static void logSessionStart(Context context, boolean requestSucceeded) {
        Context appContext = context.getApplicationContext();
        syncStandardIds(appContext);
        Map<String, Object> params = new HashMap<>();
        params.put("fh_session_id", FhStandardIdsStore.sessionId(appContext));
        params.put("fh_user_segment", FhStandardIdsStore.getSegmentOrDefault(appContext));
        params.put("fh_request_succeeded", requestSucceeded ? "true" : "false");
        fanOutFhEvent(appContext, "fh_session_start", params);
    }

    public static void logUserGroupAssigned(Context context, String groupName) {
        if (TextUtils.isEmpty(groupName)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("fh_user_group", groupName);
        fanOutFhEvent(context, "fh_user_group_assigned", params);
    }

    /**
     * Each entry goes through logUserGroupAssigned, so null or empty names are skipped one by one
     * and every remaining group produces its own event.
     */
    public static void logUserGroupsFromAuthResponse(Context context, List<String> userGroups) {
        if (userGroups == null) {
            return;
        }
        for (String groupName : userGroups) {
            logUserGroupAssigned(context, groupName);
        }
    }

    /**
     * The event name is chosen by the caller; an empty name or null params drop the call.
     */
    public static void logVirtualPurchase(Context context, String eventName, Map<String, Object> params) {
        if (TextUtils.isEmpty(eventName) || params == null) {
            return;
        }
        fanOutFhEvent(context, eventName, params);
    }

    public static void notifyUserInitiatedQuit(Context context) {
        fanOutFhEvent(context, "fh_game_quit", null);
    }

    /**
     * Order is ids synced, App Set id requested asynchronously, then the session start logged with
     * requestSucceeded true; the vendor id property can therefore arrive after the session event.
     */
    public static void onSingularInitialized(Context context) {
        Context appContext = context.getApplicationContext();
        syncStandardIds(appContext);
        refreshStoreVendorIdAsync(appContext);
        logSessionStart(appContext, true);
    }

    /**
     * Numbers convert directly and anything else is parsed from its string form; "4.99" gives
     * 4.99, while null or "abc" give defaultValue.
     */
    static double parseDouble(Object value, double defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return Double.parseDouble(String.valueOf(value));
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    /**
     * Any provider other than the Singular instance is named "firebase".
     */
    private static String platformName(IFhEventProvider provider) {
        return provider == SINGULAR_PROVIDER ? "singular" : "firebase";
    }

    /**
     * Skipped when the AppSet class is absent at runtime. The id arrives in the success listener
     * and becomes the Firebase user property fh_store_vendor_id; only exceptions thrown while
     * starting the request reach the catch block.
     */
    private static void refreshStoreVendorIdAsync(Context context) {
        if (!ElvaTorUtil.isPresent("com.google.android.gms.appset.AppSet")) {
            return;
        }
        try {
            AppSet.getClient(context).getAppSetIdInfo().addOnSuccessListener(
                    new OnSuccessListener<AppSetIdInfo>() {
                        @Override
                        public void onSuccess(AppSetIdInfo info) {
                            if (info != null) {
                                getFirebaseProvider().setUserProperty(context, "fh_store_vendor_id", info.getId());
                            }
                        }
                    });
        } catch (Throwable error) {
            Logger.e("FhLive: App Set ID failed: " + error.getMessage());
        }
    }

    // Rotates the session id synchronously before handing the crash to the previous handler.
    private static void registerCrashSessionRotation(Application application) {
        // Captured before replacement so the crash still reaches the earlier handler after
        // rotation.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            try {
                // Throwables from rotation are swallowed so the previous handler always runs.
                FhStandardIdsStore.rotateSessionIdDurable(application);
            } catch (Throwable ignored) {
            }
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, throwable);
            }
        });
    }

    /**
     * Only the first call in the process registers the tracker and the crash hook, so handlers are
     * not chained twice.
     */
    public static void registerLifecycle(Application application) {
        if (!FH_LIFECYCLE_REGISTERED.compareAndSet(false, true)) {
            return;
        }
        new FhAppLifecycleTracker(application).register();
        registerCrashSessionRotation(application);
    }

    // Keeps a comma-separated list of the most recent reported transaction ids, oldest dropped first.
    static void rememberReportedTransaction(Context context, String transactionId) {
        // Empty ids and ids containing the list separator are not stored, since a comma inside an
        // id would split it into separate entries on the next read.
        if (TextUtils.isEmpty(transactionId) || transactionId.contains(",")) {
            return;
        }
        synchronized (TXN_DEDUP_LOCK) {
            Context appContext = context.getApplicationContext();
            String raw = ElvaTorUtil.getDataFromSharedPreferences(appContext, REPORTED_TXN_PREF_KEY);
            List<String> ids = new ArrayList<>();
            if (!TextUtils.isEmpty(raw)) {
                ids.addAll(Arrays.asList(raw.split(",")));
            }
            // A repeat leaves storage untouched, so the id keeps its original age and is not moved
            // to the newest position.
            if (ids.contains(transactionId)) {
                return;
            }
            ids.add(transactionId);
            // Oldest entries sit at index 0; with 200 stored and one added, the size becomes 201
            // and one removal brings it back to 200.
            while (ids.size() > REPORTED_TXN_CAP) {
                ids.remove(0);
            }
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < ids.size(); i++) {
                if (i > 0) {
                    builder.append(',');
                }
                builder.append(ids.get(i));
            }
            ElvaTorUtil.saveDataToSharedPreferences(appContext, REPORTED_TXN_PREF_KEY, builder.toString());
        }
    }

    /**
     * Sends sdk_iap_duplicate_suppressed through ElvaTorEvent rather than the Fh providers.
     * price is already a string here; any failure is only logged.
     */
    static void reportDuplicateSuppressed(Context context, String transactionId, String skuId, String source,
                                          String currency, String price) {
        Logger.e("FhLive: fh_iap_purchase suppressed, transaction already reported: " + transactionId);
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("store_transaction_id", transactionId != null ? transactionId : "");
            params.put("fh_sku_id", skuId != null ? skuId : "");
            params.put("source", source != null ? source : "");
            params.put("currency", currency != null ? currency : "");
            params.put("price", price != null ? price : "");
            ElvaTorEvent.getInstance().trackEvent(context, "sdk_iap_duplicate_suppressed", params);
        } catch (Throwable error) {
            Logger.e("FhLive: reportDuplicateSuppressed failed: " + error.getMessage());
        }
    }

    // Reports the failure through the other provider; the diagnostic event itself is never re-reported.
    static void reportFhProviderFailure(Context context, IFhEventProvider provider, String method,
                                        String fhEventName, Throwable error) {
        String platform = platformName(provider);
        Logger.e("FhLive: " + platform + "." + method + " failed for " + fhEventName + ": " + error.getMessage());
        // Stops here so a failing diagnostic event is logged but never re-reported.
        if (DIAGNOSTIC_EVENT.equals(fhEventName)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("platform", platform);
        params.put("method", method);
        params.put("event_name", fhEventName != null ? fhEventName : "");
        // String.valueOf turns a null message into "null".
        params.put("error", String.valueOf(error.getMessage()));
        // The failure goes through the opposite provider; if that also throws, nothing further is
        // reported.
        IFhEventProvider fallback = provider == SINGULAR_PROVIDER ? FIREBASE_PROVIDER : SINGULAR_PROVIDER;
        try {
            fallback.logFhEvent(context, DIAGNOSTIC_EVENT, params);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Checks the SDK's Application first, then the context's application, reading the manifest
     * meta-data entry com.elvator.sdk.FH_BUILD_SOURCE. No Application, an empty value or any
     * throwable yields "google_play_store".
     */
    static String resolveBuildSource(Context context) {
        try {
            Application application = asApplication(ElvaTorSDK.getInstance().getApplication());
            if (application == null) {
                application = asApplication(context.getApplicationContext());
            }
            if (application != null) {
                String sourceFromManifest = ElvaTorUtil.readMetaDataFromApplication(application, "com.elvator.sdk.FH_BUILD_SOURCE");
                if (!TextUtils.isEmpty(sourceFromManifest)) {
                    return sourceFromManifest;
                }
            }
        } catch (Throwable ignored) {
        }
        return DEFAULT_BUILD_SOURCE;
    }

    private static String resolvePaymentGateway() {
        return StorePlatformAnalytics.valueFor(currentPlatform());
    }

    private static String resolveStorePlatform() {
        return StorePlatformAnalytics.valueFor(currentPlatform());
    }

    /**
     * An empty build source is ignored. The Firebase property is always set, while Singular's
     * fh_install_info global property is refreshed only once Singular is initialized; a JSON
     * failure is logged.
     */
    public static void setBuildSourceUserProperty(Context context, String buildSource) {
        if (TextUtils.isEmpty(buildSource)) {
            return;
        }
        Context appContext = context.getApplicationContext();
        FirebaseEventProvider.setUserProperty(appContext, "fh_build_source", buildSource);
        if (SingularUtil.getInstance().isInitialized()) {
            try {
                String json = compactInstallInfoJson(appContext);
                SingularUtil.getInstance().setGlobalProperty("fh_install_info", json, true);
            } catch (Exception error) {
                Logger.e("FhLive: setBuildSource Singular failed: " + error.getMessage());
            }
        }
    }

    /**
     * setSegment stores a null or empty segment as "no_segment"; the resync then pushes it to both
     * providers.
     */
    public static void setFhSegmentId(Context context, String segmentId) {
        FhStandardIdsStore.setSegment(context.getApplicationContext(), segmentId);
        syncStandardIds(context.getApplicationContext());
    }

    public static void setFhUserId(Context context, String userId) {
        syncStandardIds(context.getApplicationContext());
    }

    @Deprecated
    public static void reportAuthUserInfoRequestFinished(Context context, boolean success) {
    }

    /**
     * Null, or a value whose string form is empty, gives defaultValue; 0 gives "0".
     */
    static String stringVal(Object value, String defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        String text = String.valueOf(value);
        return TextUtils.isEmpty(text) ? defaultValue : text;
    }

    /**
     * Ensures the install record before applying ids, and each provider is updated independently;
     * failures are reported under the name "fh_standard_ids".
     */
    public static void syncStandardIds(Context context) {
        Context appContext = context.getApplicationContext();
        FhStandardIdsStore.ensureInstall(appContext);
        for (IFhEventProvider provider : FH_PROVIDERS) {
            try {
                provider.applyStandardIds(appContext);
            } catch (Throwable error) {
                reportFhProviderFailure(appContext, provider, "applyStandardIds", "fh_standard_ids", error);
            }
        }
    }

    /**
     * Stores the SDK can identify; currentPlatform picks one and StorePlatformAnalytics turns it
     * into the reported string.
     */
    private enum StorePlatform {
        GOOGLE_PLAY,
        HUAWEI_APP_GALLERY,
        APTOIDE;
    }

    private static final class StorePlatformAnalytics {
        static final String APTOIDE = "aptoide_store";
        static final String GOOGLE_PLAY = "google_play_store";
        static final String HUAWEI_APP_GALLERY = "huawei_app_gallery_store";

        /**
         * Ids 1092 and 54 map to HUAWEI_APP_GALLERY, 96 to APTOIDE, and every other value to
         * GOOGLE_PLAY.
         */
        static StorePlatform fromGameId(int gameId) {
            if (gameId == 1092 || gameId == 54) {
                return StorePlatform.HUAWEI_APP_GALLERY;
            }
            if (gameId == 96) {
                return StorePlatform.APTOIDE;
            }
            return StorePlatform.GOOGLE_PLAY;
        }

        /**
         * The default branch makes GOOGLE_PLAY report "google_play_store".
         */
        static String valueFor(StorePlatform platform) {
            switch (platform) {
                case HUAWEI_APP_GALLERY:
                    return HUAWEI_APP_GALLERY;
                case APTOIDE:
                    return APTOIDE;
                default:
                    return GOOGLE_PLAY;
            }
        }
    }
}
