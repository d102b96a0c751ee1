/*
 * Stand-in for Google Play Billing 8's BillingClient (the library is an AAR that needs the Play
 * Store on the device). Its store lists the GooglePlay products of the product mapping beside the
 * backend stand-in (com/star/union/host/products.txt on the class path), priced in USD, and
 * answers every purchase UNPAID: the flow ends as cancelled by the user. Only code among the tests
 * sets paid; then a purchase is made and owned until it is consumed. Answers come on the main
 * looper, as Play gives them on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class BillingClient {
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** Set only by test code: purchases are then paid. */
    static boolean paid;
    /** The store's record of purchases owned on this device, as Play's purchase JSON. */
    static final List<JSONObject> owned = new ArrayList<>();
    private static List<ProductDetails> catalogue;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private final String packageName;

    private BillingClient(Builder builder) {
        listener = builder.listener;
        packageName = builder.context.getPackageName();
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(this);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    /** The store's products, read once from the product mapping: its GooglePlay rows. */
    private static synchronized List<ProductDetails> catalogue() {
        if (catalogue == null) {
            catalogue = new ArrayList<>();
            try (InputStream in = BillingClient.class.getResourceAsStream("/com/star/union/host/products.txt")) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                for (String line; (line = reader.readLine()) != null; ) {
                    String[] f = line.trim().split("\\s+");
                    if (f.length == 6 && f[0].equals("GooglePlay")) {
                        double usd = Double.parseDouble(f[3]);
                        catalogue.add(new ProductDetails(f[2], f[5].equals("2") ? ProductType.SUBS : ProductType.INAPP,
                                String.format(Locale.US, "$%.2f", usd), Math.round(usd * 1000000)));
                    }
                }
            } catch (Exception e) {
                // no mapping on the class path: the store lists nothing
            }
        }
        return catalogue;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            for (ProductDetails details : catalogue()) {
                if (details.getProductId().equals(product.productId) && details.getProductType().equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        main.post(() -> detailsListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), new QueryProductDetailsResult(found)));
    }

    /** Unpaid, the flow ends as cancelled; paid, the product is bought and owned. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!paid) {
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "purchase not paid"), null));
            return result(BillingResponseCode.OK, "");
        }
        ProductDetails details = params.products.get(0).details;
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", "GPA." + UUID.randomUUID()).put("packageName", packageName)
                    .put("productId", details.getProductId()).put("productType", details.getProductType())
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString()).put("acknowledged", false)
                    .put("obfuscatedAccountId", params.obfuscatedAccountId).put("obfuscatedProfileId", params.obfuscatedProfileId);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        synchronized (owned) {
            owned.add(json);
        }
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(new Purchase(json));
        main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases));
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (owned) {
            for (JSONObject json : owned) {
                if (params.productType.equals(json.optString("productType"))) {
                    purchases.add(new Purchase(json));
                }
            }
        }
        main.post(() -> purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
    }

    private JSONObject ownedPurchase(String token) {
        synchronized (owned) {
            for (JSONObject json : owned) {
                if (json.optString("purchaseToken").equals(token)) {
                    return json;
                }
            }
        }
        return null;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        JSONObject json = ownedPurchase(params.purchaseToken);
        synchronized (owned) {
            owned.remove(json);
        }
        int code = json == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK;
        main.post(() -> consumeListener.onConsumeResponse(result(code, ""), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        JSONObject json = ownedPurchase(params.purchaseToken);
        try {
            if (json != null) {
                json.put("acknowledged", true);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        int code = json == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK;
        main.post(() -> ackListener.onAcknowledgePurchaseResponse(result(code, "")));
    }
}
