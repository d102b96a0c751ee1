/*
 * Sends every analytics call to two providers, one backed by Singular and one by Firebase, always
 * in that order, and catches each provider's failure so the other still runs. A failure is logged
 * and then sent again through trackEvent as an "sdk_analytics_event_failed" event. init bootstraps
 * FhLiveAnalytics, initialises both providers, registers lifecycle callbacks, and then sends a
 * one-time "sdk_boot_state" diagnostic. Purchase reports hold a shared lock and check the order id
 * first, and an order is remembered only when every provider reports success.
 */
package com.star.union.elvator.event;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.star.union.network.ElvaTorEvent;
import com.star.union.network.plugin.interfaces.IElvaTorEvent;
import com.star.union.network.utils.Logger;
import com.star.union.network.utils.ElvaTorUtil;
import com.star.union.elvator.third.ThirdFB;

import defaults.PayDefaults;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SuEvent implements IElvaTorEvent {

    /**
     * Static, so it is shared by all SuEvent instances and the boot-state report runs at most once
     * per process, even if init is called again.
     */
    private static final AtomicBoolean BOOT_STATE_REPORTED = new AtomicBoolean(false);

    private final SingularEventProvider singularProvider = SingularEventProvider.getInstance();
    private final FirebaseEventProvider firebaseProvider = FirebaseEventProvider.getInstance();
    /**
     * This list fixes the fan-out order: Singular is called before Firebase in every loop below.
     * Arrays.asList returns a fixed-size list.
     */
    private final List<IAnalyticsEventProvider> providers = Arrays.asList(singularProvider, firebaseProvider);

    /**
     * Finds the label by comparing identity with the two fields. Any other provider object is
     * labelled "unknown".
     */
    private String platformName(IAnalyticsEventProvider provider) {
        if (provider == singularProvider) return "singular";
        if (provider == firebaseProvider) return "firebase";
        return "unknown";
    }

    private void reportBootState(Application application, Activity activity) {
        // compareAndSet lets exactly one caller through, even when init runs concurrently. The
        // flag stays true if the body below throws, so a failed report is never attempted again.
        if (!BOOT_STATE_REPORTED.compareAndSet(false, true)) return;
        try {
            Map<String, Object> props = new HashMap<>();
            props.put("singular_present", ElvaTorUtil.isPresent("com.singular.sdk.Singular"));
            // Only whether these metadata values are empty is recorded, never the values
            // themselves.
            String key = ElvaTorUtil.readMetaDataFromApplication(activity, "com.elvator.sdk.SINGULAR_SDK_KEY");
            String secret = ElvaTorUtil.readMetaDataFromApplication(activity, "com.elvator.sdk.SINGULAR_SDK_SECRET");
            props.put("singular_key_configured", !TextUtils.isEmpty(key));
            props.put("singular_secret_configured", !TextUtils.isEmpty(secret));
            props.put("singular_init_state", SingularUtil.getInstance().getInitState().name().toLowerCase());

            props.put("firebase_present", ElvaTorUtil.isPresent("com.google.firebase.analytics.FirebaseAnalytics"));
            StringBuilder reason = new StringBuilder();
            // getAnalytics writes the failure reason into the builder. The reason is attached only when no
            // instance came back and the builder is not empty.
            boolean instanceOk = FirebaseEventProvider.getAnalytics(application, reason) != null;
            props.put("firebase_instance_ok", instanceOk);
            if (!instanceOk && reason.length() > 0) {
                props.put("firebase_reason", reason.toString());
            }

            props.put("billing_present", ElvaTorUtil.isPresent("com.android.billingclient.api.BillingClient"));
            props.put("sdk_version", "1.9.0");

            // Sent through the ElvaTorEvent singleton, not this class's trackEvent, so no
            // per-provider failure handling applies to it.
            ElvaTorEvent.getInstance().trackEvent(application, "sdk_boot_state", props);
        } catch (Throwable t) {
            Logger.e("SuEvent: reportBootState failed: " + t.getMessage());
        }
    }

    /**
     * Logs the failure with the platform label, then sends a failure event through this class's
     * own trackEvent.
     */
    private void reportProviderFailure(Context context, IAnalyticsEventProvider provider, String method, String eventName, Throwable t) {
        String platform = platformName(provider);
        Logger.e("SuEvent: " + platform + "." + method + " failed for event=" + eventName + ": " + t.getMessage());
        // 防递归：自身上报事件失败时只打日志，不再二次上报
        if ("sdk_analytics_event_failed".equals(eventName)) return;
        Map<String, Object> props = new HashMap<>();
        props.put("platform", platform);
        props.put("method", method);
        // A null event name becomes an empty string, and String.valueOf turns a null message into
        // the text "null".
        props.put("event_name", eventName == null ? "" : eventName);
        props.put("error", String.valueOf(t.getMessage()));
        // Goes through the full fan-out. If a provider throws on this event, the call comes back
        // here under the guarded name and stops after logging, so it nests at most one level deep.
        trackEvent(context, "sdk_analytics_event_failed", props);
    }

    @Override
    public void fireBaseEvent(String event, String param, String value) {
        // 兼容公开 API：直接走 firebase
        firebaseProvider.fireBaseEvent(event, param, value);
    }

    @Override
    public String getAppsFlyerId(Context context) {
        // Always returns an empty string; no provider is asked.
        return "";
    }

    @Override
    public void init(Application application, Activity activity) {
        // 先于 provider.init() 初始化
        try {
            // A failure here is only logged and does not stop provider init.
            FhLiveAnalytics.bootstrapEarly(application);
        } catch (Throwable t) {
            Logger.e("SuEvent: firebase bootstrapEarly failed: " + t.getMessage());
        }

        // 单平台失败不影响其他平台
        for (IAnalyticsEventProvider p : providers) {
            try {
                // Each provider is inited separately, so a Singular failure still lets Firebase
                // init.
                p.init(application, activity);
            } catch (Throwable t) {
                // The activity is used as the context, and "init" is both the method and the event
                // name of the report.
                reportProviderFailure(activity, p, "init", "init", t);
            }
        }

        // 注册生命周期回调
        FhLiveAnalytics.registerLifecycle(application);
        // Runs after the providers init, so the Singular init state it reads reflects the result
        // of that init.
        reportBootState(application, activity);
    }

    @Override
    public void purchase(String currency, String productId, double amount, String productName, String transactionDate) {
        // Goes to ThirdFB only, not to the provider list.
        ThirdFB.getInstance().purchase(currency, productId, amount, productName, transactionDate);
    }

    @Override
    public void setProtocolState(boolean analyticsStorage, boolean adStorage, boolean adUserData, boolean adPersonalization) {
        firebaseProvider.setProtocolState(analyticsStorage, adStorage, adUserData, adPersonalization);
    }

    @Override
    public void trackEvent(Context context, String eventName, Map<String, Object> properties) {
        // Singular + Firebase，任一失败不影响其他
        for (IAnalyticsEventProvider p : providers) {
            try {
                // The same properties map goes to both providers.
                p.trackEvent(context, eventName, properties);
            } catch (Throwable t) {
                reportProviderFailure(context, p, "trackEvent", eventName, t);
            }
        }
    }

    @Override
    public void trackEventFirebase(Context context, String eventName, Map<String, Object> properties) {
        try {
            firebaseProvider.trackEvent(context, eventName, properties);
        } catch (Throwable t) {
            reportProviderFailure(context, firebaseProvider, "trackEventFirebase", eventName, t);
        }
    }

    @Override
    public void trackEventSingular(Context context, String eventName, Map<String, Object> properties) {
        try {
            singularProvider.trackEvent(context, eventName, properties);
        } catch (Throwable t) {
            reportProviderFailure(context, singularProvider, "trackEventSingular", eventName, t);
        }
    }

    @Override
    public void trackLogin(Context context) {
        for (IAnalyticsEventProvider p : providers) {
            try {
                p.trackLogin(context);
            } catch (Throwable t) {
                reportProviderFailure(context, p, "trackLogin", "login", t);
            }
        }
    }

    @Override
    public void trackPay(Context context, String price, String productId, String skuId, String extraInfo, String currency,
                         String orderId, String transactionId) {
        // 旧调用路径：无价格信息，场景记为 legacy
        trackPay(context, price, productId, skuId, extraInfo, currency,
                orderId, transactionId, 0L, "legacy", false);
    }

    @Override
    public void trackRegister(Context context, String registerMethod) {
        for (IAnalyticsEventProvider p : providers) {
            try {
                p.trackRegister(context, registerMethod);
            } catch (Throwable t) {
                reportProviderFailure(context, p, "trackRegister", registerMethod, t);
            }
        }
    }

    @Override
    public void fireBaseEvent(String event, String param) {
        // 兼容公开 API
        firebaseProvider.fireBaseEvent(event, param);
    }

    @Override
    public void trackPay(Context context, String price, String productId, String skuId, String extraInfo, String currency, String orderId, String transactionId, long purchaseTime, String source) {
        // The 10-argument form is handed to PayDefaults.trackPay together with this instance.
        PayDefaults.trackPay(this, context, price, productId, skuId, extraInfo, currency, orderId, transactionId, purchaseTime, source);
    }

    @Override
    public void trackPay(Context context, String price, String productId, String skuId, String extraInfo,
                         String currency, String orderId, String transactionId,
                         long purchaseTime, String source,
                         boolean acknowledged) {
        // 去重守卫：同一 transactionId 只上报一次
        synchronized (FhLiveAnalytics.TXN_DEDUP_LOCK) {
            // For example, order "A" succeeds on both providers and is remembered. A second call
            // with "A" reaches reportDuplicateSuppressed and returns without calling any provider.
            if (FhLiveAnalytics.isTransactionReported(context, transactionId)) {
                FhLiveAnalytics.reportDuplicateSuppressed(context, transactionId, skuId, source, currency, price);
                return; // already reported
            }
            // 所有 provider 都成功才记录；任一失败不记录，允许重试
            boolean allSucceeded = true;
            for (IAnalyticsEventProvider p : providers) {
                try {
                    boolean ok = p.trackPay(context, price, productId, skuId, extraInfo, currency, orderId, transactionId,
                            purchaseTime, source, acknowledged);
                    // A false return counts as a failure, the same as a thrown exception.
                    if (!ok) allSucceeded = false;
                } catch (Throwable t) {
                    // The order id is passed as the event name of the failure report.
                    reportProviderFailure(context, p, "trackPay", orderId, t);
                    allSucceeded = false;
                }
            }
            // If Singular succeeds and Firebase fails, the order is not remembered. A retry then
            // calls both providers again, Singular included.
            if (allSucceeded) {
                FhLiveAnalytics.rememberReportedTransaction(context, transactionId);
            }
        }
    }
}
