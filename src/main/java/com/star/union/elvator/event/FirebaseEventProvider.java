/*
 * Sends analytics events, user properties and consent settings to Firebase Analytics, and reports
 * every Firebase failure as an sdk_analytics_event_failed event through ElvaTorEvent. One shared
 * instance serves both provider interfaces. init stores a FirebaseAnalytics handle in
 * firebaseAnalytics, which only fireBaseEvent and setProtocolState use, so those calls do nothing
 * before init. The static paths call getAnalytics for a fresh handle each time, so they work without init
 * and turn into a failure report when Firebase is missing or getInstance throws. Fh events get the
 * install id, install date and build source in every bundle before the caller's params are added.
 */
package com.star.union.elvator.event;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.star.union.network.ElvaTorEvent;
import com.star.union.network.ElvaTorSDK;
import com.star.union.network.utils.Logger;
import com.star.union.network.utils.ElvaTorUtil;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

final class FirebaseEventProvider implements IAnalyticsEventProvider, IFhEventProvider {

    private static final FirebaseEventProvider INSTANCE = new FirebaseEventProvider();

    /**
     * Null until init runs, and still null if getAnalytics failed; the instance methods check it and skip
     * logging rather than throw.
     */
    private FirebaseAnalytics firebaseAnalytics;

    private FirebaseEventProvider() {
    }

    static FirebaseEventProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Looks the class up by name so the provider can run in an app built without the Firebase
     * Analytics dependency.
     */
    private static boolean hasFirebaseAnalytics() {
        return ElvaTorUtil.isPresent("com.google.firebase.analytics.FirebaseAnalytics");
    }

    static FirebaseAnalytics getAnalytics(Context context) {
        return getAnalytics(context, null);
    }

    /**
     * Returns null instead of throwing. When a StringBuilder is passed, the reason is appended:
     * class_absent when the class is missing, or get_instance_failed: plus the exception message
     * when getInstance throws. trackPay reads this reason to choose its return value.
     */
    static FirebaseAnalytics getAnalytics(Context context, StringBuilder unavailableReason) {
        if (!hasFirebaseAnalytics()) {
            if (unavailableReason != null) {
                unavailableReason.append("class_absent");
            }
            return null;
        }
        try {
            return FirebaseAnalytics.getInstance(context.getApplicationContext());
        } catch (Throwable t) {
            Logger.e("FhLive: FirebaseAnalytics.getInstance failed: " + t.getMessage());
            if (unavailableReason != null) {
                unavailableReason.append("get_instance_failed: ").append(t.getMessage());
            }
            return null;
        }
    }

    /**
     * An unavailable Firebase is reported through FhLiveAnalytics.reportFhProviderFailure, while
     * an exception from logEvent goes to reportFirebaseFailure; a null params becomes an empty
     * Bundle.
     */
    static void logFirebaseEvent(Context context, String eventName, Bundle params) {
        FirebaseAnalytics fa = getAnalytics(context);
        if (fa == null) {
            FhLiveAnalytics.reportFhProviderFailure(context, getInstance(), "logFirebaseEvent", eventName,
                    new IllegalStateException("firebase_unavailable"));
            return;
        }
        if (params == null) {
            params = new Bundle();
        }
        try {
            fa.logEvent(eventName, params);
        } catch (Throwable t) {
            reportFirebaseFailure(context, eventName, t);
        }
    }

    /**
     * Uses the handle stored by init, so nothing is logged before init; item_name and content go
     * in as string params.
     */
    void fireBaseEvent(String eventName, String itemName, String content) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("item_name", itemName);
            bundle.putString("content", content);
            if (firebaseAnalytics != null) {
                firebaseAnalytics.logEvent(eventName, bundle);
            }
        } catch (Throwable t) {
            reportFirebaseFailure(null, eventName, t);
        }
    }

    /**
     * Copies each top-level JSON key into the bundle, Parcelable values as parcelables and the
     * rest through putBundle. Malformed JSON or any error in the loop goes to
     * reportFirebaseFailure, and nothing is logged.
     */
    void fireBaseEvent(String eventName, String json) {
        try {
            Bundle bundle = new Bundle();
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object o = jsonObject.get(key);
                if (o instanceof Parcelable) {
                    bundle.putParcelable(key, (Parcelable) o);
                } else {
                    putBundle(bundle, key, o);
                }
            }
            if (firebaseAnalytics != null) {
                firebaseAnalytics.logEvent(eventName, bundle);
            }
        } catch (Throwable t) {
            reportFirebaseFailure(null, eventName, t);
        }
    }

    /**
     * Each of the four consent types always gets an entry, GRANTED when its flag is true and
     * DENIED otherwise, so every call sets all four at once.
     */
    void setProtocolState(boolean analyticsStorage, boolean adStorage, boolean adUserData, boolean adPersonalization) {
        try {
            Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
            if (analyticsStorage) {
                consentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
            } else {
                consentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
            }
            if (adStorage) {
                consentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
            } else {
                consentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
            }
            if (adUserData) {
                consentSettings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.GRANTED);
            } else {
                consentSettings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.DENIED);
            }
            if (adPersonalization) {
                consentSettings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.GRANTED);
            } else {
                consentSettings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.DENIED);
            }
            if (firebaseAnalytics != null) {
                firebaseAnalytics.setConsent(consentSettings);
            }
        } catch (Throwable t) {
            reportFirebaseFailure(null, "set_protocol_state", t);
        }
    }

    /**
     * Null values are dropped before any Firebase call, so applyStandardIds skips ids that have no
     * value; errors are only logged, not reported as events.
     */
    static void setUserProperty(Context context, String name, String value) {
        if (value == null) return;
        FirebaseAnalytics fa = getAnalytics(context);
        if (fa == null) return;
        try {
            fa.setUserProperty(name, value);
        } catch (Throwable t) {
            Logger.e("FhLive: firebase setUserProperty(" + name + ") failed: " + t.getMessage());
        }
    }

    /**
     * Integer and Long become long, Float and Double become double, Boolean becomes the string
     * true or false, and anything else its String.valueOf text. For example Integer 5 is stored as
     * 5L and Float 1.5f as 1.5. Null values leave the key absent.
     */
    static void putBundle(Bundle bundle, String key, Object value) {
        if (value == null) return;
        if (value instanceof String) {
            bundle.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            bundle.putString(key, value.toString());
        } else if (value instanceof Integer) {
            bundle.putLong(key, ((Integer) value).longValue());
        } else if (value instanceof Long) {
            bundle.putLong(key, (Long) value);
        } else if (value instanceof Double) {
            bundle.putDouble(key, (Double) value);
        } else if (value instanceof Float) {
            bundle.putDouble(key, ((Float) value).doubleValue());
        } else {
            bundle.putString(key, String.valueOf(value));
        }
    }

    /**
     * Calls ensureInstall before reading the install id and date, the same order
     * SingularEventProvider follows when it injects these fields.
     */
    private static void putFhInstallToBundle(Context context, Bundle bundle) {
        if (bundle == null) return;
        Context appCtx = context.getApplicationContext();
        FhStandardIdsStore.ensureInstall(appCtx);
        bundle.putString("fh_install_id", FhStandardIdsStore.installId(appCtx));
        bundle.putString("fh_install_date", FhStandardIdsStore.installDate(appCtx));
        bundle.putString("fh_build_source", FhLiveAnalytics.resolveBuildSource(appCtx));
    }

    /**
     * Install fields go in first and the caller's params after, so a param keyed fh_install_id,
     * fh_install_date or fh_build_source replaces the install value.
     */
    private static Bundle buildFhBundle(Context context, Map<String, Object> params) {
        Bundle bundle = new Bundle();
        putFhInstallToBundle(context, bundle);
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                putBundle(bundle, e.getKey(), e.getValue());
            }
        }
        return bundle;
    }

    private static void logFhBundleEvent(Context context, String eventName, Map<String, Object> params) {
        logFirebaseEvent(context, eventName, buildFhBundle(context, params));
    }

    @Override
    public void init(Application application, Activity activity) {
        // getAnalytics takes the application context of the activity, so the activity must not be null.
        firebaseAnalytics = getAnalytics(activity);
    }

    @Override
    public void logFhEvent(Context context, String eventName, Map<String, Object> params) {
        // Catches errors raised while building the bundle, such as reading the install ids; errors
        // inside logEvent are already reported by logFirebaseEvent.
        try {
            logFhBundleEvent(context, eventName, params);
        } catch (Throwable t) {
            reportFirebaseFailure(context, eventName, t);
        }
    }

    @Override
    public boolean trackPay(Context context, String price, String productId, String skuId, String extraInfo, String currency, String orderId, String transactionId, long purchaseTime, String source, boolean acknowledged) {
        try {
            Map<String, Object> iap = FhLiveAnalytics.buildIapParams(currency, Double.parseDouble(price), skuId, extraInfo, transactionId, false, purchaseTime, source, acknowledged);
            Bundle bundle = buildFhBundle(context, iap);
            StringBuilder disabledReason = new StringBuilder();
            FirebaseAnalytics fa = getAnalytics(context, disabledReason);
            if (fa == null) {
                reportFirebaseFailure(context, "fh_iap_purchase",
                        new IllegalStateException(disabledReason.length() > 0 ? disabledReason.toString()
                                : "firebase_unavailable"));
                // A missing Firebase SDK is not counted as a failed report.
                return "class_absent".contentEquals(disabledReason);
            }
            fa.logEvent("fh_iap_purchase", bundle);
            return true;
        } catch (Throwable t) {
            reportFirebaseFailure(context, "fh_iap_purchase", t);
            return false;
        }
    }

    @Override
    public void trackEvent(Context context, String eventName, Map<String, Object> args) {
        Bundle bundle = new Bundle();
        if (args != null) {
            for (Map.Entry<String, Object> e : args.entrySet()) {
                putBundle(bundle, e.getKey(), e.getValue());
            }
        }
        logFirebaseEvent(context, eventName, bundle);
    }

    @Override
    public void trackLogin(Context context) {
        // Login and register send empty bundles; the registerMethod given to trackRegister is not
        // forwarded.
        logFirebaseEvent(context, "login", new Bundle());
    }

    @Override
    public void trackRegister(Context context, String registerMethod) {
        logFirebaseEvent(context, "register", new Bundle());
    }

    @Override
    public void applyStandardIds(Context context) {
        try {
            Context app = context.getApplicationContext();
            setUserProperty(app, "fh_install_id", FhStandardIdsStore.installId(app));
            setUserProperty(app, "fh_install_date", FhStandardIdsStore.installDate(app));
            setUserProperty(app, "fh_build_source", FhLiveAnalytics.resolveBuildSource(app));
            setUserProperty(app, "fh_session_id", FhStandardIdsStore.sessionId(app));
            setUserProperty(app, "fh_segment_id", FhStandardIdsStore.getSegmentOrDefault(app));
            String effUid = FhLiveAnalytics.getEffectiveFhUserIdForSingular(app);
            if (!TextUtils.isEmpty(effUid)) {
                setUserProperty(app, "fh_user_id", effUid);
            }
        } catch (Throwable t) {
            reportFirebaseFailure(context, "applyStandardIds", t);
        }
    }

    /**
     * Logs the failure, then forwards it with platform firebase, the event name (empty when null)
     * and the exception message. A null context falls back to the SDK application, and if that is
     * null nothing is sent. Errors while reporting are swallowed, so callers never get a second
     * exception.
     */
    static void reportFirebaseFailure(Context context, String eventName, Throwable t) {
        Logger.e("FhLive: firebase event failed name=" + eventName + ": " + t.getMessage());
        // Never report a failure of the failure event itself.
        if ("sdk_analytics_event_failed".equals(eventName)) {
            return;
        }
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("platform", "firebase");
            params.put("event_name", eventName == null ? "" : eventName);
            params.put("error", String.valueOf(t.getMessage()));
            Context app = context != null ? context.getApplicationContext() : ElvaTorSDK.getInstance().getApplication();
            if (app != null) {
                ElvaTorEvent.getInstance().trackEvent(app, "sdk_analytics_event_failed", params);
            }
        } catch (Throwable ignored) {
        }
    }
}
