/*
 * Wraps the Singular attribution SDK in a lazily created singleton. init first checks that the SDK
 * class is on the classpath, then reads key and secret from manifest metadata, sets up SDID,
 * deep-link and session options, and starts the SDK. Two flags, isSupportSingularSDK and
 * isInitialized, gate every tracking call. Calls made before a successful init are dropped and
 * logged, with at most one failure report per method and reason; an FCM token is the exception,
 * since it is held and replayed once init succeeds. Revenue calls return
 * isPermanentlyUnavailable() when a gate fails, so callers can tell a lasting problem from a
 * not-yet-initialized one. Deep links from the SDK callbacks or from a new intent are passed to
 * every registered IElvaTorListener.
 */
package com.star.union.elvator.event;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.singular.sdk.DeferredDeepLinkHandler;
import com.singular.sdk.SDIDAccessorHandler;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;
import com.singular.sdk.SingularConfig;
import com.singular.sdk.SingularLinkHandler;
import com.singular.sdk.SingularLinkParams;
import com.star.union.network.ElvaTorEvent;
import com.star.union.network.ElvaTorSDK;
import com.star.union.network.listener.IElvaTorListener;
import com.star.union.network.utils.DeviceUtils;
import com.star.union.network.utils.Logger;
import com.star.union.network.utils.ElvaTorUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class SingularUtil {
    /**
     * Holds a token that arrived before init succeeded. registerFCMToken writes it, and init
     * replays and clears it after a successful start. Volatile so a write on one thread is seen by
     * another.
     */
    private volatile String pendingFCMToken;
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile SingularUtil instance;

    /**
     * Written only by init and false by default. Every gated method therefore does nothing until
     * init has run at least once.
     */
    private boolean isSupportSingularSDK = false;
    private volatile boolean isInitialized = false;
    /**
     * Outcome of the last init attempt. reportInitFailed sends it as the "state" field, and
     * isPermanentlyUnavailable reads it.
     */
    private volatile InitState initState = InitState.NOT_ATTEMPTED;
    /**
     * Flipped once by reportInitFailed, so sdk_singular_init_failed is sent at most once per
     * process even when init is retried and fails again.
     */
    private final AtomicBoolean initFailureReported = new AtomicBoolean(false);
    /**
     * Keys have the form "method:reason", for example "trackLogin:sdk_not_initialized". The
     * synchronized set makes add atomic, so only the first skip for a key is reported.
     */
    private final Set<String> reportedSkipKeys = Collections.synchronizedSet(new HashSet<String>());

    private SingularUtil() {

    }

    /**
     * The outer check avoids locking once the instance exists. The inner check stops two racing
     * threads from each creating one.
     */
    public static SingularUtil getInstance() {
        if (instance == null) {
            synchronized (SingularUtil.class) {
                if (instance == null) {
                    instance = new SingularUtil();
                }
            }
        }
        return instance;
    }

    /**
     * isPermanentlyUnavailable treats only CLASS_MISSING and MISSING_CONFIG as permanent. Every
     * other state, NOT_ATTEMPTED included, counts as possibly transient.
     */
    public enum InitState {
        NOT_ATTEMPTED,
        CLASS_MISSING,
        MISSING_CONFIG,
        INIT_RETURNED_FALSE,
        INIT_EXCEPTION,
        INITIALIZED
    }

    public void init(Application application, Activity activity) {
        // Presence is checked again on every call, before the already-initialized check, so the
        // flag always reflects the current classpath.
        isSupportSingularSDK = ElvaTorUtil.isPresent("com.singular.sdk.Singular");
        if (!isSupportSingularSDK) {
            initState = InitState.CLASS_MISSING;
            reportInitFailed(application, null);
            return;
        }

        // After a success, later calls return here without reconfiguring. After a failure
        // isInitialized stays false, so the next call retries fully, though the failure report is
        // not sent again.
        if (isInitialized) {
            Logger.d(" already initialized");
            return;
        }

        String key = ElvaTorUtil.readMetaDataFromApplication(activity, "com.elvator.sdk.SINGULAR_SDK_KEY");
        String secret = ElvaTorUtil.readMetaDataFromApplication(activity, "com.elvator.sdk.SINGULAR_SDK_SECRET");
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(secret)) {
            initState = InitState.MISSING_CONFIG;
            // The detail names whatever is missing. An empty key with a set secret gives
            // "SINGULAR_SDK_KEY". Both empty gives "SINGULAR_SDK_KEY,SINGULAR_SDK_SECRET". Only
            // the secret empty gives "SINGULAR_SDK_SECRET".
            reportInitFailed(application,
                    (TextUtils.isEmpty(key) ? "SINGULAR_SDK_KEY" : "")
                            + (TextUtils.isEmpty(key) && TextUtils.isEmpty(secret) ? "," : "")
                            + (TextUtils.isEmpty(secret) ? "SINGULAR_SDK_SECRET" : ""));
            Logger.e(" Singular SDK params not configured (SINGULAR_SDK_KEY/SINGULAR_SDK_SECRET), analytics disabled");
            return;
        }
        try {
            SingularConfig config = new SingularConfig(key, secret);
            // Session timeout of 180 seconds. Logging below is enabled only when the host SDK runs
            // in debug mode.
            config.withSessionTimeoutInSec(180);
            if (ElvaTorSDK.getInstance().isDebug) {
                config.withLoggingEnabled();
            }
            final Context appCtx = application.getApplicationContext();
            // The same handler is passed in both branches below. sdidReceived stores a non-empty
            // id, so the next launch takes the withCustomSdid path, and it also mirrors the id to
            // Firebase as fh_singular_id.
            SDIDAccessorHandler sdidHandler = new SDIDAccessorHandler() {
                @Override
                public void didSetSdid(String sdid) {
                    if (!TextUtils.isEmpty(sdid)) {
                        FhLiveAnalytics.logSdidKeychainRecovered(appCtx);
                    }
                }

                @Override
                public void sdidReceived(String sdid) {
                    Logger.d("Received sid:" + sdid);
                    if (TextUtils.isEmpty(sdid)) {
                        return;
                    }
                    FhStandardIdsStore.saveSdid(appCtx, sdid);
                    FhLiveAnalytics.logSdidKeychainStored(appCtx);
                    FirebaseEventProvider.setUserProperty(appCtx, "fh_singular_id", sdid);
                }
            };
            // A previously saved SDID is supplied back as a custom SDID. Without one, the SDK
            // supplies the id through the accessor handler.
            String savedSdid = FhStandardIdsStore.getSavedSdid(appCtx);
            if (!TextUtils.isEmpty(savedSdid)) {
                config.withCustomSdid(savedSdid, sdidHandler);
            } else {
                config.withSdidAccessorHandler(sdidHandler);
            }
            // This dereferences activity inside the try. A null activity lands in the catch below
            // as INIT_EXCEPTION.
            Intent launchIntent = activity.getIntent();
            // Resolved Singular links go to notifyDeepLinkResolved. The trailing 10 is a timeout
            // handed to the SDK.
            config.withSingularLink(launchIntent, new SingularLinkHandler() {
                @Override
                public void onResolved(SingularLinkParams params) {
                    notifyDeepLinkResolved(params);
                }
            }, 10);
            // Deferred links go to notifyDeferredDeepLink, and the DDL timeout is set to 10
            // seconds on the next step.
            config.withDDLHandler(new DeferredDeepLinkHandler() {
                @Override
                public void handleLink(String deferredLink) {
                    notifyDeferredDeepLink(deferredLink);
                }
            });
            config.withDDLTimeoutInSec(10L);
            // The open URI is set only when the launch intent actually carries data, so a plain
            // launcher start passes nothing.
            if (launchIntent != null && launchIntent.getData() != null) {
                config.withOpenURI(launchIntent.getData());
            }
            // The SDK's boolean result becomes the gate for every other method. It must be true
            // before updateGlobalProperties and registerFCMToken, which check it, will do
            // anything.
            isInitialized = Singular.init(application.getApplicationContext(), config);
            if (isInitialized) {
                initState = InitState.INITIALIZED;
                Logger.d(" SDK initialized result:" + isInitialized);
                FhLiveAnalytics.onSingularInitialized(application.getApplicationContext());
                updateGlobalProperties();
                // A token queued before init takes priority and no Firebase fetch happens.
                // Otherwise the token is fetched asynchronously and may register after init has
                // returned.
                if (!TextUtils.isEmpty(pendingFCMToken)) {
                    registerFCMToken(pendingFCMToken);
                    pendingFCMToken = null;
                } else {
                    fetchAndRegisterFCMToken();
                }
            } else {
                initState = InitState.INIT_RETURNED_FALSE;
                reportInitFailed(application, null);
                Logger.e(" Singular.init returned false, analytics disabled for this session");
            }
        } catch (Exception e) {
            initState = InitState.INIT_EXCEPTION;
            reportInitFailed(application, e.getMessage());
            Logger.e("SDK initialization failed: " + e.getMessage());
        }
    }

    /**
     * Sends sng_complete_registration with the registration method and the host's distinct,
     * account and role ids. Global properties are refreshed first so the custom user id is
     * current.
     */
    public void trackRegister(String method) {
        if (!isSupportSingularSDK) {
            reportEventSkipped("trackRegister", "sng_complete_registration", "sdk_not_supported");
            return;
        }
        if (!isInitialized) {
            reportEventSkipped("trackRegister", "sng_complete_registration", "sdk_not_initialized");
            return;
        }
        updateGlobalProperties();

        try {
            JSONObject data = new JSONObject();
            data.put("sng_registration_method", method);
            // The distinct id falls back to DeviceUtils.getDeviceId when the SDK's stored device
            // id is empty.
            data.put(
                    "st_distinct_id",
                    !TextUtils.isEmpty(ElvaTorSDK.getInstance().getDevice_id())
                            ? ElvaTorSDK.getInstance().getDevice_id()
                            : DeviceUtils.getDeviceId(ElvaTorSDK.getInstance().getApplication())
            );
            data.put("st_account_id", ElvaTorSDK.getInstance().getCp_account_id());
            data.put("st_role_id", ElvaTorSDK.getInstance().getRole_id());

            Singular.eventJSON("sng_complete_registration", data);
        } catch (Exception e) {
            Logger.e("trackRegister failed: " + e.getMessage());
        }
    }

    /**
     * Same flow as trackRegister without the method field. Failures, including JSON errors, are
     * only logged.
     */
    public void trackLogin() {
        if (!isSupportSingularSDK) {
            reportEventSkipped("trackLogin", "sng_login", "sdk_not_supported");
            return;
        }
        if (!isInitialized) {
            reportEventSkipped("trackLogin", "sng_login", "sdk_not_initialized");
            return;
        }
        updateGlobalProperties();

        try {
            JSONObject data = new JSONObject();
            data.put(
                    "st_distinct_id",
                    !TextUtils.isEmpty(ElvaTorSDK.getInstance().getDevice_id())
                            ? ElvaTorSDK.getInstance().getDevice_id()
                            : DeviceUtils.getDeviceId(ElvaTorSDK.getInstance().getApplication())
            );
            data.put("st_account_id", ElvaTorSDK.getInstance().getCp_account_id());
            data.put("st_role_id", ElvaTorSDK.getInstance().getRole_id());

            Singular.eventJSON("sng_login", data);
        } catch (Exception e) {
            Logger.e("trackLogin failed: " + e.getMessage());
        }
    }

    /**
     * Legacy overload. It fills purchaseTime 0, source "legacy" and acknowledged false, and
     * discards the boolean the full overload returns.
     */
    public void trackRevenue(String currency, double amount, String productId, String extraInfo, String transactionId) {
        trackRevenue(currency, amount, productId, extraInfo, transactionId, 0L, "legacy", false);
    }

    /**
     * Unlike the track methods, this does nothing silently when not ready and records no skip
     * report.
     */
    public void setGlobalProperty(String key, String value, boolean overwrite) {
        if (!isSupportSingularSDK || !isInitialized) {
            return;
        }
        try {
            Singular.setGlobalProperty(key, value, overwrite);
        } catch (Exception e) {
            Logger.e("setGlobalProperty failed: " + e.getMessage());
        }
    }

    /**
     * Returns true only when the SDK call itself reports success. Both gate failures and
     * exceptions return false.
     */
    public boolean trackEvent(String eventName, Map<String, Object> params) {
        Logger.d("SupportSingularSDK is :" + isSupportSingularSDK);
        Logger.d("isInitialized is :" + isInitialized);
        if (!isSupportSingularSDK) {
            reportEventSkipped("trackEvent", eventName, "sdk_not_supported");
            return false;
        }
        if (!isInitialized) {
            reportEventSkipped("trackEvent", eventName, "sdk_not_initialized");
            return false;
        }

        try {
            Context ctx = ElvaTorSDK.getInstance().getApplication();
            // Copies params so the caller's map is never mutated. A null params becomes an empty
            // map before enrichment.
            Map<String, Object> out = new HashMap<>();
            if (params != null) {
                out.putAll(params);
            }
            if (ctx != null) {
                out = FhLiveAnalytics.enrichSingularEventParams(ctx, out);
            }
            updateGlobalProperties();
            // If enrichment still leaves no attributes, the plain named event is sent instead of
            // an empty JSON payload.
            if (out.isEmpty()) {
                Logger.d("Reporting event to Singular, name=" + eventName);
                boolean ret = Singular.event(eventName);
                Logger.d("Event report result: " + ret);
                return ret;
            }
            JSONObject data = new JSONObject();
            // Values go into the JSONObject as-is. A value org.json rejects, such as a NaN Double,
            // throws and ends in the catch with false.
            for (Map.Entry<String, Object> kv : out.entrySet()) {
                data.put(kv.getKey(), kv.getValue());
            }
            Logger.d("Reporting event to Singular, name=" + eventName + ", data=" + data);
            boolean ret = Singular.eventJSON(eventName, data);
            Logger.d("Event report result: " + ret);
            return ret;
        } catch (Exception e) {
            Logger.e("trackEvent failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * A raw passthrough. Unlike trackEvent, it neither refreshes global properties nor enriches
     * params.
     */
    public boolean eventJSON(String eventName, JSONObject params) {
        if (!isSupportSingularSDK) {
            reportEventSkipped("eventJSON", eventName, "sdk_not_supported");
            return false;
        }
        if (!isInitialized) {
            reportEventSkipped("eventJSON", eventName, "sdk_not_initialized");
            return false;
        }
        try {
            return Singular.eventJSON(eventName, params);
        } catch (Exception e) {
            Logger.e("eventJSON failed: " + e.getMessage());
            return false;
        }
    }

    public void setCustomUserId(String userId) {
        if (!isSupportSingularSDK || !isInitialized) {
            return;
        }
        try {
            Singular.setCustomUserId(userId);
        } catch (Exception e) {
            Logger.e("setCustomUserId failed: " + e.getMessage());
        }
    }

    /**
     * Always logs. Events whose names start with sdk_singular_ are only logged, never reported.
     * Deduplication is by method and reason, not by event name: trackEvent("a") and then
     * trackEvent("b"), both before init, report only "a".
     */
    private void reportEventSkipped(String method, String eventName, String reason) {
        Logger.e("Singular " + method + " skipped: reason=" + reason + ", event=" + eventName);
        if (eventName != null && eventName.startsWith("sdk_singular_")) {
            return;
        }
        if (!reportedSkipKeys.add(method + ":" + reason)) {
            return;
        }
        try {
            Context ctx = ElvaTorSDK.getInstance().getApplication();
            if (ctx != null) {
                // Any Throwable from reporting is swallowed so a skip never breaks the caller.
                FhLiveAnalytics.reportFhProviderFailure(ctx, SingularEventProvider.getInstance(), method, eventName, new IllegalStateException(reason));
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Unlike reportEventSkipped, this is not deduplicated. Every skipped revenue call sends its
     * own sdk_singular_revenue_skipped event with order, product, currency and amount.
     */
    private void reportRevenueSkipped(String reason, String orderId, String productId, String currency, double amount) {
        Logger.e("trackRevenue skipped: reason=" + reason + ", orderId=" + orderId + ", productId=" + productId);
        try {
            Map<String, Object> out = new HashMap<>();
            out.put("reason", reason);
            out.put("order_id", orderId);
            out.put("product_id", productId);
            out.put("currency", currency);
            out.put("amount", amount);
            ElvaTorEvent.getInstance().trackEvent(ElvaTorSDK.getInstance().getApplication(), "sdk_singular_revenue_skipped", out);
        } catch (Throwable e) {
            Logger.e("reportRevenueSkipped failed: " + e.getMessage());
        }
    }

    private void reportInitFailed(Context ctx, String detail) {
        // compareAndSet flips the flag before the try, so a report that throws is not retried
        // later.
        if (initFailureReported.compareAndSet(false, true)) {
            try {
                Map<String, Object> out = new HashMap<>();
                // The state is lower-cased, for example MISSING_CONFIG becomes "missing_config".
                // The detail key is omitted when detail is null.
                out.put("state", initState.name().toLowerCase());
                if (detail != null) out.put("detail", detail);
                out.put("singular_sdk_present", isSupportSingularSDK);
                ElvaTorEvent.getInstance().trackEvent(ctx, "sdk_singular_init_failed", out);
            } catch (Throwable e) {
                Logger.e("reportInitFailed failed: " + e.getMessage());
            }
        }
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Skips are reported under the name fh_ad_monetization. The SDK's own result is not returned.
     */
    public void adRevenue(SingularAdData adData) {
        if (!isSupportSingularSDK) {
            reportEventSkipped("adRevenue", "fh_ad_monetization", "sdk_not_supported");
            return;
        }
        if (!isInitialized) {
            reportEventSkipped("adRevenue", "fh_ad_monetization", "sdk_not_initialized");
            return;
        }
        try {
            Singular.adRevenue(adData);
        } catch (Exception e) {
            Logger.e("adRevenue failed: " + e.getMessage());
        }
    }

    /**
     * Returns the SDK's boolean, with params passed through unchanged. Skips are reported under
     * fh_iap_purchase.
     */
    public boolean revenue(String currency, double amount, Map<String, Object> params) {
        if (!isSupportSingularSDK) {
            reportEventSkipped("revenue", "fh_iap_purchase", "sdk_not_supported");
            return false;
        }
        if (!isInitialized) {
            reportEventSkipped("revenue", "fh_iap_purchase", "sdk_not_initialized");
            return false;
        }
        try {
            return Singular.revenue(currency, amount, params);
        } catch (Exception e) {
            Logger.e("revenue failed: " + e.getMessage());
            return false;
        }
    }

    public void unsetCustomUserId() {
        if (!isSupportSingularSDK || !isInitialized) {
            return;
        }
        try {
            Singular.unsetCustomUserId();
        } catch (Exception e) {
            Logger.e("unsetCustomUserId failed: " + e.getMessage());
        }
    }

    /**
     * The support check comes first, so no token is queued when the SDK is absent. Empty tokens
     * are ignored. Before init only the latest token is kept, because each call overwrites the one
     * before.
     */
    public void registerFCMToken(String token) {
        if (!isSupportSingularSDK) {
            return;
        }
        if (TextUtils.isEmpty(token)) {
            return;
        }

        if (!isInitialized) {
            this.pendingFCMToken = token;
            return;
        }
        try {
            Singular.setFCMDeviceToken(token);
            Logger.d(" FCM token registered for uninstall tracking");
        } catch (Exception e) {
            Logger.e("registerFCMToken failed: " + e.getMessage());
        }
    }

    /**
     * Only a success listener is attached, so a failed fetch is never logged or retried. The
     * success path goes through registerFCMToken, which applies the same checks.
     */
    private void fetchAndRegisterFCMToken() {
        try {
            if (!isSupportSingularSDK) {
                return;
            }
            FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String token) {
                        if (!TextUtils.isEmpty(token)) {
                            registerFCMToken(token);
                        }
                    }
                });
        } catch (Exception e) {
            Logger.e("fetchAndRegisterFCMToken failed: " + e.getMessage());
        }
    }

    /**
     * On a gate failure it returns isPermanentlyUnavailable(), which is true only for
     * CLASS_MISSING or MISSING_CONFIG. A call before init ever ran sees isSupportSingularSDK false
     * but state NOT_ATTEMPTED, so it returns false. Otherwise it delegates to
     * logFhIapPurchaseLegacy and returns that result.
     */
    public boolean trackRevenue(String currency, double amount, String productId, String extraInfo, String transactionId, long purchaseTime, String source, boolean acknowledged) {
        Logger.d("trackRevenue: reporting payment/revenue event");
        if (!isSupportSingularSDK) {
            reportRevenueSkipped("sdk_not_supported", transactionId, productId, currency, amount);
            return isPermanentlyUnavailable();
        }
        if (!isInitialized) {
            reportRevenueSkipped("sdk_not_initialized", transactionId, productId, currency, amount);
            return isPermanentlyUnavailable();
        }
        try {
            updateGlobalProperties();
            Context ctx = ElvaTorSDK.getInstance().getApplication();
            if (ctx != null) {
                return SingularEventProvider.getInstance().logFhIapPurchaseLegacy(
                        ctx, currency, amount, productId, extraInfo, transactionId, purchaseTime, source, acknowledged);
            }
            // With no application context, nothing is logged to analytics and false is returned,
            // the same as a failure.
            Logger.e("trackRevenue: application null, skip IAP analytics (fh_iap_purchase + revenue)");
            return false;
        } catch (Exception e) {
            Logger.e("trackRevenue failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Silent no-op when not ready. Unlike trackRegister, it does not refresh global properties
     * before sending.
     */
    public void trackTutorialComplete(String content, String contentType, Object contentId, int success) {
        if (!isSupportSingularSDK || !isInitialized) {
            return;
        }
        try {
            JSONObject data = new JSONObject();

            data.put("sng_content", content);
            data.put("sng_content_type", contentType);
            data.put("sng_content_id", contentId);
            data.put("sng_success", success);

            Singular.eventJSON("sng_tutorial_complete", data);
        } catch (Exception e) {
            Logger.e("trackTutorialComplete failed: " + e.getMessage());
        }
    }

    /**
     * Applies the standard ids, then sets the custom user id only when the effective id is
     * non-empty. An empty id leaves any earlier custom id in place rather than unsetting it.
     */
    public void updateGlobalProperties() {
        Logger.d("updateGlobalProperties: refreshing global properties");
        if (!isSupportSingularSDK || !isInitialized) {
            return;
        }
        try {
            Context ctx = ElvaTorSDK.getInstance().getApplication();
            if (ctx == null) {
                return;
            }
            SingularEventProvider.getInstance().applyStandardIds(ctx);
            String fhUid = FhLiveAnalytics.getEffectiveFhUserIdForSingular(ctx);
            if (!TextUtils.isEmpty(fhUid)) {
                setCustomUserId(fhUid);
            }
        } catch (Exception e) {
            Logger.e("updateGlobalProperties failed: " + e.getMessage());
        }
    }
    /**
     * Gated only on support, not on isInitialized, because the SDK can call this during init. A
     * null URL-parameter map is replaced so listeners never receive null.
     */
    private void notifyDeepLinkResolved(SingularLinkParams params) {
        if (!isSupportSingularSDK || params == null) {
            return;
        }
        try {
            String deeplink = params.getDeeplink();
            String passthrough = params.getPassthrough();
            HashMap<String, String> urlParams = params.getUrlParameters();
            if (urlParams == null) {
                urlParams = new HashMap<>();
            }
            boolean isDeferred = params.isDeferred();
            Logger.d(" Deep link resolved: " + deeplink + ", deferred=" + isDeferred);
            for (IElvaTorListener listener : ElvaTorSDK.getInstance().getElvaTorListeners()) {
                listener.onDeepLinkResolved(deeplink, passthrough, urlParams, isDeferred);
            }
        } catch (Exception e) {
            Logger.e("notifyDeepLinkResolved failed: " + e.getMessage());
        }
    }

    /**
     * Listeners get an empty passthrough, an empty parameter map and deferred set to true, the
     * same callback shape as a resolved link.
     */
    private void notifyDeferredDeepLink(String deferredDeepLink) {
        if (!isSupportSingularSDK || TextUtils.isEmpty(deferredDeepLink)) {
            return;
        }
        try {
            Logger.d(" Deferred deep link: " + deferredDeepLink);
            for (IElvaTorListener listener : ElvaTorSDK.getInstance().getElvaTorListeners()) {
                listener.onDeepLinkResolved(deferredDeepLink, "", new HashMap<String, String>(), true);
            }
        } catch (Exception e) {
            Logger.e("notifyDeferredDeepLink failed: " + e.getMessage());
        }
    }

    /**
     * Builds the same listener call from a new intent's data URI, with deferred false. The
     * passthrough extra defaults to "", and query keys whose value is null are left out. It does
     * nothing until init has set the support flag.
     */
    public void handleDeepLink(Intent intent) {
        if (!isSupportSingularSDK || intent == null) {
            return;
        }
        if (intent.getData() == null) {
            return;
        }
        try {
            Uri uri = intent.getData();
            String deeplink = uri.toString();
            String passthrough = intent.getStringExtra("passthrough");
            if (passthrough == null) {
                passthrough = "";
            }
            HashMap<String, String> urlParams = new HashMap<>();
            for (String key : uri.getQueryParameterNames()) {
                String value = uri.getQueryParameter(key);
                if (value != null) {
                    urlParams.put(key, value);
                }
            }
            Logger.d(" Handle deep link from onNewIntent: " + deeplink);
            for (IElvaTorListener listener : ElvaTorSDK.getInstance().getElvaTorListeners()) {
                listener.onDeepLinkResolved(deeplink, passthrough, urlParams, false);
            }
        } catch (Exception e) {
            Logger.e("handleDeepLink failed: " + e.getMessage());
        }
    }

    /**
     * True only for states no retry within this process can change: a missing SDK class or missing
     * manifest key or secret.
     */
    public boolean isPermanentlyUnavailable() {
        return initState == InitState.CLASS_MISSING || initState == InitState.MISSING_CONFIG;
    }

    public InitState getInitState() {
        return initState;
    }

}
