/*
 * Routes analytics calls to Singular through the SingularUtil singleton, which holds all the
 * Singular state; this class keeps none of its own. applyStandardIds, logFhIapRevenue and
 * logFhAdRevenue return early until SingularUtil reports that it is initialized. The legacy
 * purchase path sends a custom fh_iap_purchase event and then a revenue event built from the same
 * params. Ad revenue gets the install fields added before the caller's params.
 */
package com.star.union.elvator.event;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.singular.sdk.SingularAdData;

import java.util.Map;

import org.json.JSONException;

final class SingularEventProvider implements IAnalyticsEventProvider, IFhEventProvider {

    private static final SingularEventProvider INSTANCE = new SingularEventProvider();

    private SingularEventProvider() {
    }

    static SingularEventProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(Application application, Activity activity) {
        // Hands both arguments to SingularUtil, whose initialized state gates the Fh calls below.
        SingularUtil.getInstance().init(application, activity);
    }

    @Override
    public boolean trackPay(Context context, String price, String productId, String skuId, String extraInfo, String currency, String orderId, String transactionId, long purchaseTime, String source, boolean acknowledged) {
        // price is parsed with Double.parseDouble before the call, so a non-numeric string
        // throws NumberFormatException to the caller instead of returning false.
        return SingularUtil.getInstance().trackRevenue(currency, Double.parseDouble(price), skuId, extraInfo, transactionId, purchaseTime, source, acknowledged);
    }

    @Override
    public void trackLogin(Context context) {
        SingularUtil.getInstance().trackLogin();
    }

    @Override
    public void trackRegister(Context context, String registerMethod) {
        SingularUtil.getInstance().trackRegister(registerMethod);
    }

    @Override
    public void trackEvent(Context context, String eventName, Map<String, Object> extraData) {
        SingularUtil.getInstance().trackEvent(eventName, extraData);
    }

    @Override
    public void logFhEvent(Context context, String eventName, Map<String, Object> params) {
        // Fh events go through the same trackEvent as generic events, with params unchanged and no
        // install fields added, unlike the Firebase provider.
        SingularUtil.getInstance().trackEvent(eventName, params);
    }

    @Override
    public void applyStandardIds(Context context) {
        // The user id is set as a global property and as the custom user id only when non-empty.
        // Session, segment and compact install info are always set. Whichever step throws is
        // reported under the name fh_install_info.
        if (!SingularUtil.getInstance().isInitialized()) return;
        try {
            String effUid = FhLiveAnalytics.getEffectiveFhUserIdForSingular(context);
            if (!TextUtils.isEmpty(effUid)) {
                SingularUtil.getInstance().setGlobalProperty("fh_user_id", effUid, true);
                SingularUtil.getInstance().setCustomUserId(effUid);
            }
            SingularUtil.getInstance().setGlobalProperty("fh_session_id", FhStandardIdsStore.sessionId(context), true);
            SingularUtil.getInstance().setGlobalProperty("fh_segment_id", FhStandardIdsStore.getSegmentOrDefault(context), true);
            SingularUtil.getInstance().setGlobalProperty("fh_install_info", FhLiveAnalytics.compactInstallInfoJson(context), true);
        } catch (Throwable t) {
            FhLiveAnalytics.reportFhProviderFailure(context, this, "applyStandardIds", "fh_install_info", t);
        }
    }

    boolean logFhIapPurchaseLegacy(Context context, String currency, double amount, String productId, String extraInfo,
                                   String transactionId, long purchaseTime, String source, boolean acknowledged) {
        // Same as the full overload, with isTest fixed to false.
        return logFhIapPurchaseLegacy(context, currency, amount, productId, extraInfo, transactionId, false, purchaseTime, source, acknowledged);
    }

    boolean logFhIapPurchaseLegacy(Context context, String currency, double amount, String productId, String extraInfo,
                                   String transactionId, boolean isTest, long purchaseTime, String source,
                                   boolean acknowledged) {
        // The two sends sit in separate try blocks, so a failed custom event still lets the
        // revenue event go out. Returns true only when both succeed. For example, a custom event
        // that returns true with a revenue send that returns false gives false.
        Map<String, Object> params = FhLiveAnalytics.buildIapParams(currency, amount, productId, extraInfo, transactionId, isTest, purchaseTime, source, acknowledged);
        boolean customEventOk = false;
        try {
            customEventOk = SingularUtil.getInstance().trackEvent("fh_iap_purchase", params);
        } catch (Throwable t) {
            FhLiveAnalytics.reportFhProviderFailure(context, this, "logFhEvent", "fh_iap_purchase", t);
        }
        boolean revenueSent = false;
        try {
            revenueSent = logFhIapRevenue(context, params);
        } catch (Throwable t) {
            FhLiveAnalytics.reportFhProviderFailure(context, this, "logFhIapRevenue", "fh_iap_purchase", t);
        }
        return customEventOk && revenueSent;
    }

    boolean logFhIapRevenue(Context context, Map<String, Object> params) {
        // Returns false without reporting when Singular is not initialized. Currency and price are
        // read from the raw params with USD and 0.0 as fallbacks, while the enriched map is what
        // gets sent.
        if (!SingularUtil.getInstance().isInitialized()) return false;
        try {
            Map<String, Object> enriched = FhLiveAnalytics.enrichSingularEventParams(context, params);
            String currency = FhLiveAnalytics.stringVal(params.get("currency"), "USD");
            double price = FhLiveAnalytics.parseDouble(params.get("price"), 0.0);
            return SingularUtil.getInstance().revenue(currency, price, enriched);
        } catch (Exception e) {
            FhLiveAnalytics.reportFhProviderFailure(context, this, "logFhIapRevenue", "fh_iap_purchase", e);
            return false;
        }
    }

    void logFhAdRevenue(Context context, SingularAdData adMonetizationData, Map<String, Object> params) {
        // Returns silently for null data or uninitialized Singular. Install fields are written
        // first and each non-null param after, so a param with the same key is put after the
        // install value.
        if (adMonetizationData == null || !SingularUtil.getInstance().isInitialized()) return;
        try {
            injectFhInstallFields(context, adMonetizationData);
            if (params != null) {
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    if (e.getValue() == null) {
                        continue;
                    }
                    adMonetizationData.put(e.getKey(), e.getValue());
                }
            }
            SingularUtil.getInstance().adRevenue(adMonetizationData);
        } catch (Throwable t) {
            FhLiveAnalytics.reportFhProviderFailure(context, this, "logFhAdRevenue", "fh_ad_monetization", t);
        }
    }

    /**
     * JSONException from put propagates to logFhAdRevenue, whose catch reports it.
     */
    private void injectFhInstallFields(Context context, SingularAdData adMonetizationData) throws JSONException {
        Context appCtx = context.getApplicationContext();
        FhStandardIdsStore.ensureInstall(appCtx);
        adMonetizationData.put("fh_install_id", FhStandardIdsStore.installId(appCtx));
        adMonetizationData.put("fh_install_date", FhStandardIdsStore.installDate(appCtx));
        adMonetizationData.put("fh_build_source", FhLiveAnalytics.resolveBuildSource(appCtx));
    }
}
