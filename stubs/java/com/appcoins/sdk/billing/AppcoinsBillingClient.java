/*
 * Stand-in for the AppCoins (Catappult) billing client (the SDK is an AAR that pays through the
 * AppCoins wallet app). Its store lists the Catappult products of the product mapping beside the
 * backend stand-in (com/star/union/host/products.txt on the class path), priced in USD, and
 * answers every purchase UNPAID: the flow ends as cancelled by the user, so the wallet owns nothing.
 * Answers come on the main looper.
 */
package com.appcoins.sdk.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.appcoins.sdk.billing.listeners.AppCoinsBillingStateListener;
import com.appcoins.sdk.billing.listeners.ConsumeResponseListener;
import com.appcoins.sdk.billing.listeners.SkuDetailsResponseListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppcoinsBillingClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    public AppcoinsBillingClient(String packageName, PurchasesUpdatedListener listener) {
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

    /** Unpaid: the flow ends as cancelled. Called off the main thread. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        main.post(() -> listener.onPurchasesUpdated(ResponseCode.USER_CANCELED.getValue(), new ArrayList<>()));
        return ResponseCode.OK.getValue();
    }

    /** The owned purchases (none), answered at once. */
    public PurchasesResult queryPurchases(String skuType) {
        return new PurchasesResult(new ArrayList<>(), ResponseCode.OK.getValue());
    }

    public void consumeAsync(String token, ConsumeResponseListener consumeListener) {
        main.post(() -> consumeListener.onConsumeResponse(ResponseCode.ITEM_NOT_OWNED.getValue(), token));
    }
}
