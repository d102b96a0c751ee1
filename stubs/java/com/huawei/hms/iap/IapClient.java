/*
 * Stand-in for HMS IAP's client, playing the Huawei store (its products: see catalogue). The
 * checkout screen answers UNPAID: the purchase ends as cancelled by the user (60000), so nothing
 * is ever owned.
 */
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IapClient {
    IapClient() {
    }

    /**
     * The store's products: the Huawei lines of the product mapping beside the backend stand-in
     * (com/star/union/host/products.txt on the class path), as product id -> {price type, price in
     * micros of USD}; sale type 2 is a subscription (price type 2), any other a consumable (0).
     */
    private static Map<String, long[]> catalogue() {
        Map<String, long[]> products = new LinkedHashMap<>();
        InputStream in = IapClient.class.getClassLoader().getResourceAsStream("com/star/union/host/products.txt");
        if (in == null) {
            return products;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] f = line.trim().split("\\s+");
                if (f.length == 6 && f[0].equals("Huawei")) {
                    products.put(f[2], new long[]{f[5].equals("2") ? 2 : 0, Math.round(Double.parseDouble(f[3]) * 1000000)});
                }
            }
        } catch (IOException e) {
            products.clear();
        }
        return products;
    }

    /** The products asked for that the store has at the price type asked for. */
    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        Map<String, long[]> catalogue = catalogue();
        List<ProductInfo> found = new ArrayList<>();
        for (String id : req.getProductIds()) {
            long[] product = catalogue.get(id);
            if (product != null && product[0] == req.getPriceType()) {
                found.add(new ProductInfo(id, req.getPriceType(), product[1]));
            }
        }
        return new Task<>(new ProductInfoResult(found), null);
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        return new Task<>(new IsEnvReadyResult(), null);
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        if (!catalogue().containsKey(req.getProductId())) {
            return new Task<>(null, new ApiException(60001, "product " + req.getProductId() + " is not in the store"));
        }
        return new Task<>(new PurchaseIntentResult(new Status(new Intent("com.huawei.hms.iap.CHECKOUT").setPackage("com.huawei.hwid"))), null);
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(60000, null, "user cancel");
    }

    /** The owned purchases of the price type asked for: none. */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        return new Task<>(new OwnedPurchasesResult(new ArrayList<>()), null);
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        return new Task<>(null, new ApiException(60051, "purchase " + req.getPurchaseToken() + " is not owned"));
    }
}
