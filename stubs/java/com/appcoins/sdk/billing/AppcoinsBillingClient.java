/*
 * Stand-in for the AppCoins (Catappult) billing client (the SDK is an AAR that pays through the
 * AppCoins wallet app). Its store lists the Catappult products of the product mapping beside the
 * backend stand-in (com/star/union/host/products.txt on the class path), priced in USD, and
 * answers every purchase UNPAID: the flow ends as cancelled by the user. Only code among the tests
 * sets paid; then a purchase is made and owned until it is consumed. Answers come on the main
 * looper.
 */
package com.appcoins.sdk.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.appcoins.sdk.billing.listeners.AppCoinsBillingStateListener;
import com.appcoins.sdk.billing.listeners.ConsumeResponseListener;
import com.appcoins.sdk.billing.listeners.SkuDetailsResponseListener;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class AppcoinsBillingClient {
    /** Set only by test code: purchases are then paid. */
    static boolean paid;
    /** The wallet's record of purchases owned by this app, as purchase JSON. */
    static final List<JSONObject> owned = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private final String packageName;
    private boolean ready;

    public AppcoinsBillingClient(String packageName, PurchasesUpdatedListener listener) {
        this.packageName = packageName;
        this.listener = listener;
    }

    public void startConnection(AppCoinsBillingStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(ResponseCode.OK.getValue()));
    }

    public boolean isReady() {
        return ready;
    }

    /** The Catappult rows of the product mapping whose ids are asked for. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> found = new ArrayList<>();
        try (InputStream in = AppcoinsBillingClient.class.getResourceAsStream("/com/star/union/host/products.txt")) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) {
                String[] f = line.trim().split("\\s+");
                if (f.length == 6 && f[0].equals("Catappult") && params.skus.contains(f[2])) {
                    double usd = Double.parseDouble(f[3]);
                    found.add(new SkuDetails(f[2], params.itemType, String.format(Locale.US, "$%.2f", usd), Math.round(usd * 1000000)));
                }
            }
        } catch (Exception e) {
            // no mapping on the class path: the store lists nothing
        }
        main.post(() -> detailsListener.onSkuDetailsResponse(ResponseCode.OK.getValue(), found));
    }

    /** Unpaid, the flow ends as cancelled; paid, the sku is bought and owned. Called off the main thread. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!paid) {
            main.post(() -> listener.onPurchasesUpdated(ResponseCode.USER_CANCELED.getValue(), new ArrayList<>()));
            return ResponseCode.OK.getValue();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", "catappult." + UUID.randomUUID()).put("packageName", packageName).put("productId", params.sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseToken", UUID.randomUUID().toString())
                    .put("developerPayload", params.developerPayload);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        synchronized (owned) {
            owned.add(json);
        }
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(new Purchase(json));
        main.post(() -> listener.onPurchasesUpdated(ResponseCode.OK.getValue(), purchases));
        return ResponseCode.OK.getValue();
    }

    /** The owned purchases, answered at once. */
    public PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (owned) {
            for (JSONObject json : owned) {
                purchases.add(new Purchase(json));
            }
        }
        return new PurchasesResult(purchases, ResponseCode.OK.getValue());
    }

    public void consumeAsync(String token, ConsumeResponseListener consumeListener) {
        boolean found;
        synchronized (owned) {
            found = owned.removeIf(json -> json.optString("purchaseToken").equals(token));
        }
        int code = (found ? ResponseCode.OK : ResponseCode.ITEM_NOT_OWNED).getValue();
        main.post(() -> consumeListener.onConsumeResponse(code, token));
    }
}
