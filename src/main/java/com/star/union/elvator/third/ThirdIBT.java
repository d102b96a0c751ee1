/*
 * Connects the app to the AppCoins billing SDK and to the ElvaTorSDK backend for in-app purchases.
 * onCreate builds the billing client and opens its connection. queryAllSkuDetails and startPay ask
 * the backend to map game product ids to store SKUs, then query the store for prices; startPay
 * also creates a backend order and then launches the billing flow. Purchases arrive through
 * purchasesUpdatedListener, and onResume collects purchases the store still holds; both paths
 * consume each token, verify it with the backend and report to the OnPayListener saved by the
 * latest startPay. The order id, product id, activity and listener fields are shared between
 * startPay and these later callbacks.
 */
package com.star.union.elvator.third;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.appcoins.sdk.billing.AppcoinsBillingClient;
import com.appcoins.sdk.billing.BillingFlowParams;
import com.appcoins.sdk.billing.Purchase;
import com.appcoins.sdk.billing.PurchasesResult;
import com.appcoins.sdk.billing.PurchasesUpdatedListener;
import com.appcoins.sdk.billing.ResponseCode;
import com.appcoins.sdk.billing.SkuDetails;
import com.appcoins.sdk.billing.SkuDetailsParams;
import com.appcoins.sdk.billing.helpers.CatapultBillingAppCoinsFactory;
import com.appcoins.sdk.billing.listeners.AppCoinsBillingStateListener;
import com.appcoins.sdk.billing.listeners.ConsumeResponseListener;
import com.appcoins.sdk.billing.listeners.SkuDetailsResponseListener;
import com.appcoins.sdk.billing.types.SkuType;
import com.star.union.network.ErrorCode;
import com.star.union.network.ElvaTorSDK;
import com.star.union.network.entity.response.OrderInfo;
import com.star.union.network.entity.response.PidResponse;
import com.star.union.network.entity.response.Product;
import com.star.union.network.entity.response.SkuInfos;
import com.star.union.network.entity.response.StarSkuDetail;
import com.star.union.network.entity.response.VerifyResponse;
import com.star.union.network.listener.IElvaTorListener;
import com.star.union.network.plugin.interfaces.OnBuildOrderListener;
import com.star.union.network.plugin.interfaces.OnPayListener;
import com.star.union.network.plugin.interfaces.OnQuerySkuListener;
import com.star.union.network.plugin.interfaces.OnVerifyListener;
import com.star.union.network.utils.Logger;
import com.star.union.network.utils.ElvaTorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Used as a process-wide singleton; each startPay overwrites the activity, listener and id fields,
 * so later callbacks only see the most recent payment's values.
 */
public class ThirdIBT {

    /**
     * Created lazily by getInstance and never reset.
     */
    private static ThirdIBT instance;

    /**
     * Saved by startPay and read later, on a background thread, by runAppCoinsPay to launch the
     * billing flow.
     */
    private Activity activity;
    /**
     * Stays null when onCreate was not called or the AppCoins billing class is absent; startPay
     * and queryAllSkuDetails check it, and also isReady, before using it.
     */
    private AppcoinsBillingClient appcoinsBillingClient;
    /**
     * Set in startPay only after the readiness checks pass, and not cleared in the code shown, so
     * any later purchase update is reported with the last values set here.
     */
    private String cpOrder_id, cProduct_id;
    /**
     * Read from application meta-data in onCreate and passed to the billing factory when the
     * client is built.
     */
    public String publicKey = "";
    /**
     * Receives payFailed, payCancel, payComplete and paySuccess; it is replaced on every startPay
     * call.
     */
    private OnPayListener payListener;

    /**
     * The method is synchronized, so simultaneous first calls still create only one instance.
     */
    public synchronized static ThirdIBT getInstance() {
        if (instance == null) {
            instance = new ThirdIBT();
        }
        return instance;
    }

    /**
     * Only logs the setup result; a disconnect is ignored, so later calls rely on isReady to
     * detect an unusable client.
     */
    AppCoinsBillingStateListener appCoinsBillingStateListener = new AppCoinsBillingStateListener() {
        @Override
        public void onBillingSetupFinished(int responseCode) {
            if (responseCode == ResponseCode.OK.getValue()) {
                Logger.d("appCoinsBilling onBillingSetupFinished");
            } else {
                Logger.d("Problem setting up in-app billing: " + responseCode);
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
        }
    };

    /**
     * Must run before any other method here; if the SDK class is missing it returns with the
     * client still null, and payments then fail through the checks in startPay.
     */
    public void onCreate(Application application) {
        if (!ElvaTorUtil.isPresent("com.appcoins.sdk.billing.AppcoinsBillingClient"))
            return;

        publicKey = ElvaTorUtil.readMetaDataFromApplication(application, "com.appcoins.sdk.billing.key");
        // purchasesUpdatedListener is a field initialized during construction, so it is already
        // non-null when this factory call receives it.
        appcoinsBillingClient = CatapultBillingAppCoinsFactory.BuildAppcoinsBilling(application, publicKey, purchasesUpdatedListener);
        appcoinsBillingClient.startConnection(appCoinsBillingStateListener);
    }

    /**
     * Handles purchases the store still reports as owned when the activity resumes: for each one
     * it consumes the token, verifies it with the backend and reports success.
     */
    public void onResume() {
        if (!ElvaTorUtil.isPresent("com.appcoins.sdk.billing.AppcoinsBillingClient"))
            return;

        if (appcoinsBillingClient != null) {
            // Only in-app item purchases are queried; any non-OK or null result skips the whole
            // pass without notifying anyone.
            PurchasesResult result = appcoinsBillingClient.queryPurchases(SkuType.inapp.toString());
            if (result != null && result.getResponseCode() == ResponseCode.OK.getValue()) {
                List<Purchase> purchases = result.getPurchases();
                if (null != purchases && !purchases.isEmpty()) {
                    for (Purchase purchase : purchases) {
                        String token = purchase.getToken();
                        // Consumption is started before verification and its result is not
                        // awaited; the consume listener only logs the token.
                        appcoinsBillingClient.consumeAsync(token, consumeResponseListener);

                        // The backend verifies the purchase by store SKU and token and returns the
                        // game-side order and product ids.
                        ElvaTorSDK.getInstance().coinsVerify(purchase.getSku(), purchase.getToken(), new OnVerifyListener() {
                            @Override
                            public void result(VerifyResponse response, String errorMessage, String errorCode) {
                                // This path requires a non-empty cp order id before reporting,
                                // unlike the purchase-update path, which only checks that the
                                // response is non-null.
                                if (response != null && !TextUtils.isEmpty(response.getCp_order_id())) {
                                    // Type 1 reaches payListener.paySuccess; if no startPay ran in
                                    // this process the listener is null and nothing is delivered.
                                    notifyPaySuccess(purchase, response.getCp_order_id(), response.getCp_product_id(), 1);

                                    // Sandbox purchases are not tracked; otherwise the backend's
                                    // USD price is passed to ThirdFB with the product id and
                                    // transaction date, and any error is logged so it cannot
                                    // affect the success already reported.
                                    if (!response.isSand_box()) {
                                        try {
                                            double amount = response.getUsd_price();
                                            ThirdFB.getInstance().purchase("USD",
                                                    response.getProduct_id(), amount, "", response.getTrans_date());
                                        } catch (Throwable throwable) {
                                            Logger.e("onResume trackPay exception: " +
                                                    (throwable.getMessage() != null ? throwable.getMessage() : throwable.toString()) +
                                                    "\n" + Log.getStackTraceString(throwable));
                                        }
                                    }
                                }
                            }

                            // A verification failure is ignored, and the purchase has already been
                            // consumed by then.
                            @Override
                            public void failed(int code, String msg) {
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * 购买成功回调接口
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener =
            new PurchasesUpdatedListener() {
                // For an OK update each purchase can produce two callbacks: payComplete right away
                // from the ids cached by startPay (type 2), then paySuccess after backend
                // verification (type 1).
                public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                    if (responseCode == ResponseCode.OK.getValue() && purchases != null && !purchases.isEmpty()) {
                        for (Purchase purchase : purchases) {
                            final String token = purchase.getToken();
                            // Skipped when startPay never stored both ids, for example when the
                            // purchase did not start through startPay in this process.
                            if (!TextUtils.isEmpty(cpOrder_id) && !TextUtils.isEmpty(cProduct_id)) {
                                notifyPaySuccess(purchase, cpOrder_id, cProduct_id, 2);
                            }

                            appcoinsBillingClient.consumeAsync(token, consumeResponseListener);

                            ElvaTorSDK.getInstance().coinsVerify(purchase.getSku(), purchase.getToken(), new OnVerifyListener() {
                                @Override
                                public void result(VerifyResponse response, String errorMessage, String errorCode) {
                                    // Only a null check here, so paySuccess may carry an empty or
                                    // null cp order id if the backend returns one.
                                    if (response != null) {
                                        notifyPaySuccess(purchase, response.getCp_order_id(), response.getCp_product_id(), 1);

                                        if (!response.isSand_box()) {
                                            try {
                                                double amount = response.getUsd_price();
                                                ThirdFB.getInstance().purchase("USD",
                                                        response.getProduct_id(), amount, "", response.getTrans_date());
                                            } catch (Throwable throwable) {
                                                Logger.e("trackPay exception: " +
                                                        (throwable.getMessage() != null ? throwable.getMessage() : throwable.toString()) +
                                                        "\n" + Log.getStackTraceString(throwable));
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void failed(int code, String msg) {
                                }
                            });
                        }
                    } else if (responseCode == ResponseCode.USER_CANCELED.getValue() && payListener != null) {
                        payListener.payCancel();
                    }
                }
            };

    /**
     * 消耗结果回调接口
     */
    private final ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
        // The response code is ignored; a consume failure is only visible as this log line.
        @Override
        public void onConsumeResponse(int responseCode, String token) {
            Logger.d("Order token: " + token);
        }
    };

    /**
     * Cleared and refilled by every buildSkuDetails call and serialized into the listener payload;
     * it holds one entry per matched backend product.
     */
    private final List<StarSkuDetail> starSkuDetails = new ArrayList<>();
    /**
     * Replaced by each backend response in queryAllSkuDetails so that buildSkuDetails can pair
     * those products with the store results.
     */
    private List<Product> products = new ArrayList<>();

    /**
     * Results go to ElvaTorSDK's registered listeners as loadSkuSuccess, or through
     * notifyLoadSkuFailed, always with channel "Catappult"; empty ids only log and notify nobody.
     */
    public void queryAllSkuDetails(String ids) {
        if (TextUtils.isEmpty(ids)) {
            Logger.d("Product params cannot be empty");
            return;
        }

        if (appcoinsBillingClient == null || !appcoinsBillingClient.isReady()) {
            ElvaTorSDK.getInstance().notifyLoadSkuFailed(
                    ErrorCode.Server.PAY_EXCEPTION.code, "appcoinsBilling service not ready", "Catappult");
            return;
        }

        ElvaTorSDK.getInstance().loadSkuIds(ids, "Catappult", new OnQuerySkuListener() {
            @Override
            public void failed(int code, String msg) {
                ElvaTorSDK.getInstance().notifyLoadSkuFailed(code, msg, "Catappult");
            }

            @Override
            public void result(PidResponse response) {
                // A null backend response ends the query without any success or failure
                // notification.
                if (response == null) {
                    return;
                }

                // Assigned to the field before the empty check so that buildSkuDetails later sees
                // the same list that was used to build the store query.
                products = response.getProduct_ids();
                if (products == null || products.isEmpty()) {
                    ElvaTorSDK.getInstance().notifyLoadSkuFailed(ErrorCode.Server.PAY_EXCEPTION.code,
                            "plat has no goods Ids", "Catappult");
                    return;
                }

                SkuDetailsParams productDetailsParams = new SkuDetailsParams();
                productDetailsParams.setItemType(SkuType.inapp.toString());
                // The store is queried by each product's product_id, the store SKU; cp_product_id
                // is the game-side id used in the reported results.
                List<String> idList = new ArrayList<>();
                for (Product product : products) {
                    idList.add(product.getProduct_id());
                }
                productDetailsParams.setMoreItemSkus(idList);

                appcoinsBillingClient.querySkuDetailsAsync(productDetailsParams, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> productList) {
                        // Store failures are reported with code 204 and an empty store list with
                        // code 205, both distinct from the backend error code used above.
                        if (responseCode != ResponseCode.OK.getValue()) {
                            Logger.d("Product localization failed, responseCode: " + responseCode);
                            ElvaTorSDK.getInstance().notifyLoadSkuFailed(204,
                                    "query sku details failed, code: " + responseCode, "Catappult");
                        } else if (null == productList || productList.isEmpty()) {
                            Logger.d("Product localization list empty");
                            ElvaTorSDK.getInstance().notifyLoadSkuFailed(205, "product not found in store", "Catappult");
                        } else {
                            buildSkuDetails(productList);
                        }
                    }
                });
            }
        });
    }

    /**
     * Pairs backend products with store details in backend order. Example: products A (sku s1) and
     * B (sku s2) with a store list holding only s2 give one entry built from B, and A is dropped
     * without a report.
     */
    private void buildSkuDetails(List<SkuDetails> productList) {
        try {
            starSkuDetails.clear();
            if (productList != null && products != null) {
                for (Product product : products) {
                    for (SkuDetails skuDetails : productList) {
                        // The break keeps only the first store entry per product, so duplicate
                        // SKUs in the store list are ignored.
                        if (skuDetails != null && product.getProduct_id().equals(skuDetails.getSku())) {
                            StarSkuDetail detail = getStarSkuDetail(product, skuDetails);
                            starSkuDetails.add(detail);
                            break;
                        }
                    }
                }

                // The payload uses code 20000 and message "ok" even when no product matched and
                // the data list is empty.
                SkuInfos ths = new SkuInfos();
                ths.setCode(20000);
                ths.setData(starSkuDetails);
                ths.setMessage("ok");
                String resultReport = ElvaTorUtil.getGson().toJson(ths);

                List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                // The listener list is used as its own lock while iterating, so listeners
                // registered elsewhere under that lock cannot change it mid-loop.
                synchronized (listeners) {
                    for (IElvaTorListener listener : listeners) {
                        if (listener != null)
                            listener.loadSkuSuccess(resultReport, "Catappult");
                    }
                }
            }
        } catch (Throwable throwable) {
            // Any exception, such as a product with a null product_id, becomes a single failure
            // notification with code 205.
            ElvaTorSDK.getInstance().notifyLoadSkuFailed(205, "other error", "Catappult");
        }
    }

    /**
     * Copies the store's localized description, price, micros, currency, title and type, but sets
     * productId to the game-side cp_product_id rather than the store SKU.
     */
    private static StarSkuDetail getStarSkuDetail(Product product, SkuDetails skuDetails) {
        StarSkuDetail detail = new StarSkuDetail();
        detail.setDescription(skuDetails.getDescription());
        detail.setPrice(skuDetails.getPrice());
        detail.setPrice_amount_micros(skuDetails.getPriceAmountMicros());
        detail.setPrice_currency_code(skuDetails.getPriceCurrencyCode());
        detail.setTitle(skuDetails.getTitle());
        detail.setType(skuDetails.getType());
        detail.setProductId(product.getCp_product_id());
        return detail;
    }

    /**
     * Flow: check the client, cache the ids, ask the backend for products, pick the one whose
     * cp_product_id equals product_id, query the store for its SKU, create a backend order and
     * launch the billing flow. Each failure step reports through listener.payFailed.
     */
    public void startPay(Activity activity, String server_id, String role_id, String product_id, String price,
                         String cp_order_id, OnPayListener listener) {
        this.activity = activity;
        // Stored before the checks, so even an early failure leaves this listener as the target
        // for later purchase callbacks.
        payListener = listener;

        if (appcoinsBillingClient == null) {
            if (payListener != null) {
                payListener.payFailed(ErrorCode.Server.PAY_EXCEPTION.code, "appcoinsBilling service has exception");
            }
            return;
        }

        if (!appcoinsBillingClient.isReady()) {
            Logger.d("Billing service is not ready yet to make purchases.");
            if (payListener != null) {
                payListener.payFailed(ErrorCode.Server.PAY_EXCEPTION.code, "appcoinsBilling service has exception");
            }
            return;
        }

        cpOrder_id = cp_order_id;
        cProduct_id = product_id;

        ElvaTorSDK.getInstance().loadSkuIds(product_id, "Catappult", new OnQuerySkuListener() {
            @Override
            public void failed(int code, String msg) {
                if (listener != null) {
                    listener.payFailed(ErrorCode.Server.PAY_EXCEPTION.code,
                            "plat server not found goods ids");
                }
            }

            @Override
            public void result(PidResponse response) {
                if (response != null) {
                    List<Product> products = response.getProduct_ids();
                    if (products == null || products.isEmpty()) {
                        if (listener != null) {
                            listener.payFailed(ErrorCode.Server.PAY_EXCEPTION.code, "plat has no goods Ids");
                        }
                        return;
                    }

                    // Records that a matching product was found; only the first match is queried,
                    // and the store callback arrives after this loop ends.
                    boolean localized = false;
                    for (int i = 0; i < products.size(); i++) {
                        Product product = products.get(i);
                        if (product_id.equals(product.getCp_product_id())) {
                            SkuDetailsParams productDetailsParams = new SkuDetailsParams();
                            productDetailsParams.setItemType(SkuType.inapp.toString());
                            List<String> idList = new ArrayList<>();
                            idList.add(product.getProduct_id());
                            productDetailsParams.setMoreItemSkus(idList);

                            appcoinsBillingClient.querySkuDetailsAsync(productDetailsParams, new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> productList) {
                                    if (responseCode != ResponseCode.OK.getValue()) {
                                        Logger.d("Product localization failed, responseCode: " + responseCode);
                                        if (listener != null) {
                                            listener.payFailed(ErrorCode.Server.PAY_EXCEPTION.code,
                                                    "query sku details failed, code: " + responseCode);
                                        }
                                    } else if (null == productList || productList.isEmpty()) {
                                        Logger.d("Product localization list empty, product may not be published in store");
                                        if (listener != null) {
                                            listener.payFailed(ErrorCode.Server.PAY_EXCEPTION.code,
                                                    "product not found in store");
                                        }
                                    } else {
                                        // Only the first store entry is used, since the query
                                        // asked for a single SKU.
                                        SkuDetails skuDetails = productList.get(0);
                                        if (skuDetails != null) {
                                            Logger.d("Product localization info: " + skuDetails.getPrice() + ", "
                                                    + skuDetails.getPriceCurrencyCode() + ", "
                                                    + skuDetails.getPriceAmountMicros());
                                            // The order is built from the store's localized price
                                            // string, its micros amount and its currency code, not
                                            // from the price argument passed to startPay.
                                            buildStarOrder(cp_order_id, server_id, role_id,
                                                    product.getCp_product_id(), product.getProduct_id(),
                                                    skuDetails.getPrice(), skuDetails.getPriceAmountMicros(),
                                                    skuDetails.getPriceCurrencyCode());
                                        } else if (listener != null) {
                                            listener.payFailed(ErrorCode.Server.PAY_EXCEPTION.code,
                                                    "sku details is null");
                                        }
                                    }
                                }
                            });

                            // Set synchronously once the query is sent, so a later store failure
                            // is reported by the callback, not by the check below.
                            localized = true;
                            break;
                        }
                    }

                    // Reached when the backend returned products but none has cp_product_id equal
                    // to product_id.
                    if (!localized) {
                        if (listener != null) {
                            listener.payFailed(ErrorCode.Server.PAY_EXCEPTION.code,
                                    "plat has no matching goods id for sku: " + product_id);
                        }
                    }
                }
            }
        });
    }

    private void buildStarOrder(String cp_order_id, String server_id, String role_id,
                                String cp_product_id, String product_id, String price,
                                long price_amount_micros, String price_currency_code) {
        // The order always has quantity 1 and channel "CATAPPULT"; backend failures go straight to
        // payListener with the backend's own code and message.
        ElvaTorSDK.getInstance().buildOrder(cp_order_id, server_id, role_id, cp_product_id, 1, "CATAPPULT",
                price, price_amount_micros, price_currency_code, new OnBuildOrderListener() {
                    @Override
                    public void failed(int code, String msg) {
                        if (payListener != null) {
                            payListener.payFailed(code, msg);
                        }
                    }

                    @Override
                    public void success(OrderInfo response) {
                        // A null order response stops the payment without notifying the listener.
                        if (response == null) {
                            return;
                        }

                        String orderId = response.getOrder_id();
                        // product_id here is the store SKU, which is what the billing flow needs;
                        // the backend order id travels with it.
                        runAppCoinsPay(product_id, orderId);
                    }
                });
    }

    private void runAppCoinsPay(String product_id, String orderId) {
        // The backend order id is the fourth constructor argument, so it is attached to this
        // billing request.
        BillingFlowParams params = new BillingFlowParams(product_id, SkuType.inapp.toString(), null, orderId, "BDS");
        // Each call creates a new single-thread executor and launches the flow off the caller's
        // thread; a non-OK launch code is only logged, and the outcome arrives later through
        // purchasesUpdatedListener.
        Executors.newSingleThreadExecutor().execute(() -> {
            int responseCode = appcoinsBillingClient.launchBillingFlow(activity, params);
            if (responseCode != ResponseCode.OK.getValue()) {
                Logger.d("responseCode:" + responseCode);
            }
        });
    }

    /**
     * Builds a JSON string such as
     * {"code":20000,"cp_order_id":"o1","cp_product_id":"p1","data":"<purchase JSON>"}, where data
     * is the store's original purchase JSON embedded as a string.
     */
    private void notifyPaySuccess(Purchase purchase, String cp_order_id, String cp_product_id, int pay_success_type) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("code", 20000);
            obj.put("cp_order_id", cp_order_id);
            obj.put("cp_product_id", cp_product_id);
            obj.put("data", purchase.getOriginalJson());

            if (payListener != null) {
                // Type 1 means backend-verified and calls paySuccess; any other value, 2 in this
                // file, calls payComplete.
                if (pay_success_type == 1) {
                    payListener.paySuccess(obj.toString());
                } else {
                    payListener.payComplete(obj.toString());
                }
            }
        } catch (Throwable throwable) {
            // JSON or listener errors are only logged, so the caller is not told the notification
            // failed.
            Logger.e("notifyPaySuccess exception: " +
                    (throwable.getMessage() != null ? throwable.getMessage() : throwable.toString()) +
                    "\n" + Log.getStackTraceString(throwable));
        }
    }
}
