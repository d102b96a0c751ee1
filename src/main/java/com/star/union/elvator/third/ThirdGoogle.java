/*
 * Runs Google Play Billing for the SDK as a lazily created singleton: init builds and connects a
 * BillingClient, loadAllSku and loadSubsDetail turn game product ids into Google prices by way of
 * the platform server, and tryPay starts a payment. A payment flows tryPay, then loadProductId
 * when needed, then billingClientStateListener, purchase and buildStarOrder. buildStarOrder
 * creates a platform order and launches the Google flow with the order id and a pass-through
 * string attached to it. Google reports back through purchaseUpdateListener, and orderBusniss
 * re-reads purchases the account already owns; both routes end in handlePurchase, which notifies
 * the game and then verifies, acknowledges and consumes. The per-payment fields are plain mutable
 * state written by tryPay and read by later async callbacks, so a second tryPay made before those
 * callbacks finish changes what they see.
 */
package com.star.union.elvator.third;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.star.union.network.ErrorCode;
import com.star.union.network.ElvaTorEvent;
import com.star.union.network.ElvaTorSDK;
import com.star.union.network.entity.response.AccountInfo;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdGoogle {
    /**
     * Set by tryPay or loadProductId when the matched product has sale type 2. It picks a SUBS or
     * INAPP details query, order pay type 26 or 1, and whether an offer token is needed.
     */
    private boolean isSub = false;
    private static ThirdGoogle tdGoogle;
    /**
     * In-app price cache rebuilt by each buildProductDetails call and searched by loadRecommendSKU
     * when a purchase carries no pass-through data.
     */
    private final List<StarSkuDetail> starSkuDetails = new ArrayList<>();

    /**
     * Google product id resolved from the game id for the current payment. purchase() clears it
     * right after use, so a reconnect of billingClientStateListener after that point does not buy
     * a second time.
     */
    private String mProductId;
    private String cp_productId;
    /**
     * Package-private so VerifyResultCallback can read it. checkOrder fills it from the platform
     * order id when it is empty.
     */
    String cpOrderId;
    private String plat_order_id;
    private String serverId;
    private String roleId;
    /**
     * Set by init before any of its guards, so it is available even when billing could not be set
     * up. It is used to launch the billing flow, to post to the UI thread and for preferences.
     */
    Activity mActivity;
    /**
     * Platform mapping for in-app items: game id, Google id, sale type and discount. Each
     * successful loadAllSku replaces the whole list.
     */
    private final List<Product> products = new ArrayList<>();

    /**
     * Same mapping for subscription items, replaced by each successful loadSubsDetail.
     */
    private final List<Product> sus_products = new ArrayList<>();
    public BillingClient billingClient;
    /**
     * Game callback for the current payment, set by tryPay or setPayListener; every use is guarded
     * by a null check.
     */
    OnPayListener payListener;
    /**
     * Registered on the client in init, so it receives the outcome of every launchBillingFlow call
     * as well as purchases Google pushes on its own.
     */
    PurchasesUpdatedListener purchaseUpdateListener = new PurchasesUpdatedListener() {

        /**
         * 购买结果更新的监听
         *
         * @param billingResult
         * @param list
         */
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            // Turns back on the ThirdFB automatic event logging that tryPay switched off before
            // the flow was launched.
            ThirdFB.getInstance().setAutoLogAppEventsEnabled(true);

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    // Only items in PURCHASED state go on to handlePurchase. Pending items are
                    // skipped, and when the whole list is pending the game gets no callback from
                    // this listener.
                    if (list.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                        handlePurchase(list.get(i), "purchase_update_listener");
                }

            }else if(billingResult.getResponseCode() == -3) {
                // This branch and the final else both report Google's own code and debug message.
                // An OK result with a null or empty list also falls through to the final else and
                // is reported as a failure.
                if (payListener != null) {
                    payListener.payFailed(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // USER_CANCELED is the only code that maps to payCancel rather than payFailed.
                if (payListener != null) {
                    payListener.payCancel();
                }
            }else {
                if (payListener != null) {
                    payListener.payFailed(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }

        }
    };

    /**
     * Synchronized so that concurrent first calls still create just one instance.
     */
    public static synchronized ThirdGoogle getInstance() {
        if (tdGoogle == null) {
            tdGoogle = new ThirdGoogle();
        }
        return tdGoogle;
    }

    /**
     * 初始化
     *
     * @param activity
     */
    public void init(Activity activity) {
        this.mActivity = activity;
        // Each of the three guards returns before billingClient is built. Calls that check for a
        // null client then do nothing.
        if (!isGooglePlayServicesAvailable(activity)) {
            Logger.d("google service is not available");
            return;
        }

        // Only the presence of this manifest entry is checked; its value is not used anywhere
        // else.
        String billing = ElvaTorUtil.readMetaDataFromApplication(activity, "com.elvator.sdk.google_APP_ID");

        if(TextUtils.isEmpty(billing)){
            Logger.d("Please configure com.elvator.sdk.google_APP_ID in AndroidManifest.xml");
            return;
        }

        // A class-presence check, so a host app that does not bundle the billing library gets a
        // log line instead of a missing-class error.
        if (!ElvaTorUtil.isPresent("com.android.billingclient.api.BillingClient")) {
            Logger.e("Google Pay dependencies not found");
            return;
        }

        // Pending one-time purchases are allowed, and their later state changes arrive through
        // purchaseUpdateListener.
        billingClient = BillingClient.newBuilder(activity).setListener(purchaseUpdateListener)
                .enablePendingPurchases(
                        PendingPurchasesParams.newBuilder()
                                .enableOneTimeProducts()
                                .build()
                )
                .build();

        // This first connection only logs its result. loadAllSku, loadSubsDetail and tryPay each
        // call startConnection again with their own listener before querying.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Logger.d("Google billing setup finished, code=" + billingResult.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * 构建订单
     *
     * @param cp_order_id
     * @param serverid
     * @param roleid
     * @param cp_product_id
     * @param productDetails
     * @param pricestr
     * @param pricenumb
     * @param priceCurrencyCode
     */
    private void buildStarOrder(String cp_order_id, String serverid, String roleid, String cp_product_id,
                                String pricestr, long pricenumb,String priceCurrencyCode,ProductDetails productDetails) {

        // The pay type sent to the server is 1 for in-app and 26 for subscriptions. The same
        // number comes back as field 3 of the pass-through and steers handlePurchase.
        int payType = 1;
        if (isSub)
            payType = 26;

        // Copied into an effectively final local because the anonymous listener below captures it
        // and payType is reassigned above.
        int finalPayType = payType;
        // The platform order is created before Google is involved, so a failed order never reaches
        // the billing flow.
        ElvaTorSDK.getInstance().buildOrder(cp_order_id, serverid, roleid, cp_product_id,
                finalPayType, "GOOGLE", pricestr, pricenumb, priceCurrencyCode, new OnBuildOrderListener() {
                    @Override
                    public void failed(int code, String msg) {
                        if (payListener != null) {
                            payListener.payFailed(code, msg);
                        }
                    }

                    @Override
                    public void success(OrderInfo orderInfo) {
                        if (orderInfo != null) {
                            //这里应该传过来OrderId
                            String plat_order = orderInfo.getOrder_id();
                            // Kept in the field so checkOrder can use it for purchases whose
                            // receipt has no profile id.
                            plat_order_id = plat_order;

                            AccountInfo accountInfo = ElvaTorSDK.getInstance().getAccountInfo();
                            // All three conditions must hold, otherwise payFailed with
                            // BUILD_ORDER_FAILED is sent. The pass-through is
                            // gameName_accountId_roleId_payType, for example 12_5001_r7_1, and
                            // handlePurchase reads index 3 of it.
                            if (!TextUtils.isEmpty(plat_order) && ElvaTorSDK.getInstance().getSdkParams().getGameName() != 0 && accountInfo != null) {
                                // 透传参数
                                String passThrough = ElvaTorSDK.getInstance().getSdkParams().getGameName() + "_" + accountInfo.getAccount_id() + "_" + roleid + "_" + finalPayType;

                                BillingFlowParams.ProductDetailsParams productDetailsParams = null;

                                // A subscription flow needs an offer token, and the first offer is
                                // always the one used. A product with no offers fails before the
                                // flow starts.
                                if (isSub) {
                                    if (productDetails.getSubscriptionOfferDetails() != null && !productDetails.getSubscriptionOfferDetails().isEmpty()) {
                                        productDetailsParams =
                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                        .setProductDetails(productDetails)
                                                        .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                                                        .build();
                                    } else {
                                        if (payListener != null) {
                                            payListener.payFailed(ErrorCode.Server.BUILD_ORDER_FAILED.code, "subscription offer details empty");
                                        }
                                        return;
                                    }
                                } else {
                                    productDetailsParams =
                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                    .setProductDetails(productDetails)
                                                    .build();
                                }

                                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                                productDetailsParamsList.add(productDetailsParams);
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(productDetailsParamsList)
                                        .setObfuscatedProfileId(plat_order)
                                        .setObfuscatedAccountId(passThrough)
                                        .build();

                                // With a null client nothing is launched and the game receives no
                                // callback.
                                if (null != billingClient) {
                                    billingClient.launchBillingFlow(mActivity, billingFlowParams);
                                }
                            } else {
                                if (payListener != null) {
                                    payListener.payFailed(ErrorCode.Server.BUILD_ORDER_FAILED.code, ErrorCode.Server.BUILD_ORDER_FAILED.msg);
                                }
                            }
                        }

                    }
                });
    }

    public void setPayListener(OnPayListener payListener) {
        this.payListener = payListener;
    }

    public static boolean isGooglePlayServicesAvailable(Activity activity) {
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        // Any status other than zero from GoogleApiAvailability counts as unavailable.
        return result == 0;
    }

    public void loadAllSku(List<String> cp_sku_ids) {
        loadAllSku(cp_sku_ids, "GooglePlay");
    }

    /**
     * Loads in-app prices in three async steps. First the platform server maps the comma-joined
     * game ids to Google ids, then a fresh billing connection is opened, then Google product
     * details are queried and merged by buildProductDetails. A null or empty id list does nothing
     * and sends no callback.
     */
    public void loadAllSku(List<String> cp_sku_ids, final String storeName) {

        Logger.d("Loading all product info, please wait. storeName: " + storeName);

        // An empty storeName falls back to GooglePlay; the result is echoed back in every success
        // and failure notice.
        final String storeType = TextUtils.isEmpty(storeName) ? "GooglePlay" : storeName;

        try {
            if (cp_sku_ids != null && !cp_sku_ids.isEmpty()) {
                StringBuilder cp_ids = new StringBuilder();
                // Joins the ids with commas, for example [a, b, c] gives "a,b,c". Because of the
                // empty check, empty ids before the first non-empty one drop out: ["", "b"] gives
                // "b".
                for (int i = 0; i < cp_sku_ids.size(); i++) {
                    if (TextUtils.isEmpty(cp_ids.toString())) {
                        cp_ids = new StringBuilder(cp_sku_ids.get(i));
                    } else {
                        cp_ids.append(",").append(cp_sku_ids.get(i));
                    }
                }

                final String prodids = cp_ids.toString();
                ElvaTorSDK.getInstance().loadSkuIds(prodids, storeType, new OnQuerySkuListener() {
                    @Override
                    public void failed(int code, String msg) {
                        ElvaTorSDK.getInstance().notifyLoadSkuFailed(code, msg, storeType);
                    }

                    @Override
                    public void result(PidResponse pidResponse) {
                        // A null response and an empty id list both produce the same PAY_EXCEPTION
                        // failure.
                        if (pidResponse == null) {
                            ElvaTorSDK.getInstance().notifyLoadSkuFailed(ErrorCode.Server.PAY_EXCEPTION.code,
                                    "plat server not found goods ids", storeType);
                            return;
                        }

                        if (pidResponse.getProduct_ids().isEmpty()) {
                            ElvaTorSDK.getInstance().notifyLoadSkuFailed(ErrorCode.Server.PAY_EXCEPTION.code,
                                    "plat server not found goods ids", storeType);
                            return;
                        }

                        // Replaced before the Google query runs, so buildProductDetails always
                        // matches against this latest server list.
                        products.clear();
                        products.addAll(pidResponse.getProduct_ids());



                        // The raw response is cached under productIds for loadProductId's
                        // fallback. loadSubsDetail writes the same key, so the cache holds
                        // whichever load finished last.
                        ElvaTorUtil.saveDataToSharedPreferences(mActivity, "productIds", ElvaTorUtil.getGson().toJson(pidResponse));

                        List<String> google_ids = new ArrayList<>();
                        List<Product> productIds = pidResponse.getProduct_ids();
                        for (int i = 0; i < productIds.size(); i++) {
                            pidResponse.getProduct_ids();
                            google_ids.add(productIds.get(i).getProduct_id());
                        }
                        // If init never built a client, the load stops here without notifying the
                        // game.
                        if (!google_ids.isEmpty() && null != billingClient) {
                            billingClient.startConnection(new BillingClientStateListener() {
                                //返回初始化结果
                                @Override
                                public void onBillingServiceDisconnected() {
                                    ElvaTorSDK.getInstance().notifyLoadSkuFailed(204, "BillingServiceDisconnected", storeType);
                                }

                                @Override
                                public void onBillingSetupFinished(BillingResult billingResult) {
                                    // A non-OK setup result sends no callback; only a disconnect
                                    // reports failure 204.
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                                        for (int i = 0; i < google_ids.size(); i++) {
                                            productList.add(QueryProductDetailsParams.Product.newBuilder()
                                                    .setProductId(google_ids.get(i))
                                                    .setProductType(BillingClient.ProductType.INAPP)  // 内购产品类型
                                                    .build());
                                        }
                                        // Every id is queried as INAPP, so subscription ids in
                                        // this list return no details.
                                        QueryProductDetailsParams.Builder queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList);
                                        billingClient.queryProductDetailsAsync(queryProductDetailsParams.build(), new ProductDetailsResponseListener() {
                                            @Override
                                            public void onProductDetailsResponse(BillingResult detailsResult, QueryProductDetailsResult queryResult) {
                                                if (detailsResult.getResponseCode() == 0) {
                                                    buildProductDetails(queryResult.getProductDetailsList(), storeType);
                                                } else {
                                                    Logger.d("Failed to get product info. " + detailsResult.getResponseCode() + ", " + detailsResult.getDebugMessage());
                                                    // A failed details query is reported with code 204
                                                    // and the same message as a disconnect.
                                                    ElvaTorSDK.getInstance().notifyLoadSkuFailed(204, "BillingServiceDisconnected", storeType);
                                                }
                                            }
                                        });

                                    }

                                }
                            });
                        }
                    }
                });

            }
        } catch (Throwable tr) {
            // Catches only errors thrown while the request is being set up; failures inside the
            // async callbacks are handled by those callbacks.
            Logger.e("ThirdGoogle error", tr);
            ElvaTorSDK.getInstance().notifyLoadSkuFailed(204, "Billing Service connect error", storeType);
        }
    }

    /**
     * For each platform product, in platform order, the first Google detail with the same id
     * becomes one StarSkuDetail that carries the game id and discount. Products Google did not
     * return are left out. For example, platform [p1, p2, p3] with details for p3 and p1 gives
     * entries p1 then p3.
     */
    private void buildProductDetails(List<ProductDetails> productDetails, String storeType) {
        try {
            // The shared cache is emptied first, so a load that fails partway leaves only the
            // entries built before the failure.
            starSkuDetails.clear();

            /**
             * 通过cp传过来的sku和品台新增的列表进行匹配查询出价格信息，再给cp返回最终需要的sku信息
             */
            for (int i = 0; i < products.size(); i++) {
                for (int j = 0; j < productDetails.size(); j++) {
                    if (productDetails.get(j) != null && products.get(i).getProduct_id().equals(productDetails.get(j).getProductId())) {
                        StarSkuDetail details = new StarSkuDetail();
                        details.setDescription(productDetails.get(j).getDescription());
                        // A detail without one-time offer data throws here, and the whole load
                        // ends in the 205 failure through the catch below.
                        details.setPrice(productDetails.get(j).getOneTimePurchaseOfferDetails().getFormattedPrice());
                        details.setPrice_amount_micros(productDetails.get(j).getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                        details.setPrice_currency_code(productDetails.get(j).getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                        details.setTitle(productDetails.get(j).getTitle());
                        details.setType(productDetails.get(j).getProductType());
                        // The entry's productId is the game id, not the Google id.
                        details.setProductId(products.get(i).getCp_product_id());
                        details.setDiscount(products.get(i).getDiscount());
                        starSkuDetails.add(details);
                        break;
                    }
                }
            }

            SkuInfos skuInfos = new SkuInfos();
            // Code 20000 and the message ok form the success envelope the game parses.
            skuInfos.setCode(20000);
            skuInfos.setData(starSkuDetails);
            skuInfos.setMessage("ok");

            Gson gson = ElvaTorUtil.getGson();
            final String skuListJson = gson.toJson(skuInfos);

            // The JSON is built before posting. On the UI thread every listener receives the same
            // string and storeType, inside a block synchronized on the listener list.
            mActivity.runOnUiThread(() -> {
                List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                synchronized (listeners) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).loadSkuSuccess(skuListJson, storeType);
                    }
                }
            });
        } catch (Throwable e) {
            // Any error while merging or serializing is reported as 205.
            ElvaTorSDK.getInstance().notifyLoadSkuFailed(205, "other error", storeType);
        }

    }

    /**
     * Follows the same three steps as loadAllSku for SUBS products. Here the store name is fixed,
     * results fill sus_products, and failures go through notifyLoadSubFailed.
     */
    public void loadSubsDetail(List<String> cp_sku_ids) {
        Logger.d("start loadSubsDetail,please waiting...");
        if (cp_sku_ids != null && !cp_sku_ids.isEmpty()) {
            try {
                StringBuilder cp_ids = new StringBuilder();
                for (int i = 0; i < cp_sku_ids.size(); i++) {
                    if (TextUtils.isEmpty(cp_ids.toString())) {
                        cp_ids = new StringBuilder(cp_sku_ids.get(i));
                    } else {
                        cp_ids.append(",").append(cp_sku_ids.get(i));
                    }
                }

                final String prodids = cp_ids.toString();
                ElvaTorSDK.getInstance().loadSkuIds(prodids, "GooglePlay", new OnQuerySkuListener() {
                    @Override
                    public void failed(int code, String msg) {
                        ElvaTorSDK.getInstance().notifyLoadSubFailed(code, msg);
                    }

                    @Override
                    public void result(PidResponse pidResponse) {
                        if (pidResponse == null) {
                            ElvaTorSDK.getInstance().notifyLoadSubFailed(ErrorCode.Server.PAY_EXCEPTION.code, "plat server not found goods ids");
                            return;
                        }

                        if (pidResponse.getProduct_ids().isEmpty()) {
                            ElvaTorSDK.getInstance().notifyLoadSubFailed(ErrorCode.Server.PAY_EXCEPTION.code, "plat server not found goods ids");
                            return;
                        }

                        // Replaced only after a non-empty server response; earlier failures leave
                        // the previous list in place.
                        sus_products.clear();
                        sus_products.addAll(pidResponse.getProduct_ids());
                        // Writes the same productIds key that loadAllSku uses.
                        ElvaTorUtil.saveDataToSharedPreferences(mActivity, "productIds", ElvaTorUtil.getGson().toJson(pidResponse));

                        List<String> google_ids = new ArrayList<>();
                        List<Product> productIds = pidResponse.getProduct_ids();
                        for (int i = 0; i < productIds.size(); i++) {
                            pidResponse.getProduct_ids();
                            google_ids.add(productIds.get(i).getProduct_id());
                        }
                        if (!google_ids.isEmpty() && null != billingClient) {
                            billingClient.startConnection(new BillingClientStateListener() {
                                //返回初始化结果
                                @Override
                                public void onBillingServiceDisconnected() {
                                    ElvaTorSDK.getInstance().notifyLoadSubFailed(204, "BillingServiceDisconnected");
                                }

                                @Override
                                public void onBillingSetupFinished(BillingResult billingResult) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                                        for (int i = 0; i < google_ids.size(); i++) {
                                            productList.add(QueryProductDetailsParams.Product.newBuilder()
                                                    .setProductId(google_ids.get(i))
                                                    .setProductType(BillingClient.ProductType.SUBS)  // 订阅产品类型
                                                    .build());
                                        }
                                        QueryProductDetailsParams.Builder queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList);
                                        billingClient.queryProductDetailsAsync(queryProductDetailsParams.build(), new ProductDetailsResponseListener() {
                                            @Override
                                            public void onProductDetailsResponse(BillingResult detailsResult, QueryProductDetailsResult queryResult) {
                                                if (detailsResult.getResponseCode() == 0) {
                                                    buildProductSubsDetails(queryResult.getProductDetailsList());
                                                } else {
                                                    Logger.d("Failed to get product info. " + detailsResult.getResponseCode() + ", " + detailsResult.getDebugMessage());
                                                    ElvaTorSDK.getInstance().notifyLoadSubFailed(204, "BillingServiceDisconnected");
                                                }
                                            }
                                        });

                                    }

                                }
                            });
                        }

                    }
                });

            } catch (Throwable tr) {
                Logger.e("ThirdGoogle error", tr);
                ElvaTorSDK.getInstance().notifyLoadSubFailed(204, "Billing Service connect error");
            }

        }
    }

    /**
     * Unlike buildProductDetails, every non-null detail Google returned becomes an entry and is
     * matched to a game id afterwards. The list is local, so the in-app cache is not touched.
     */
    private void buildProductSubsDetails(List<ProductDetails> productDetails) {
        try {

            List<StarSkuDetail> starSkuDetails = new ArrayList<>();

            for (int i = 0; i < productDetails.size(); i++) {
                if (productDetails.get(i) != null) {
                    starSkuDetails.add(getStarSkuDetail(productDetails, i));
                }
            }

            SkuInfos skuInfos = new SkuInfos();
            skuInfos.setCode(20000);
            skuInfos.setData(starSkuDetails);
            skuInfos.setMessage("ok");

            Gson gson = ElvaTorUtil.getGson();
            final String skuListJson = gson.toJson(skuInfos);

            // Listeners are called on the billing callback's thread, with no post to the UI thread
            // as in buildProductDetails.
            List<IElvaTorListener> listeners = ElvaTorSDK.getInstance().getElvaTorListeners();
            synchronized (listeners) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).loadSubSuccess(skuListJson);
                }
            }
        } catch (Throwable e) {
            // A detail with no subscription offer or pricing phase throws inside getStarSkuDetail
            // and ends the load with 205.
            ElvaTorSDK.getInstance().notifyLoadSubFailed(205, "other error");
        }

    }

    /**
     * Prices come from the first offer's first pricing phase.
     */
    private StarSkuDetail getStarSkuDetail(List<ProductDetails> productDetails, int i) {
        StarSkuDetail details = new StarSkuDetail();
        details.setDescription(productDetails.get(i).getDescription());
        // The scan has no break, so the last sus_products entry with a matching Google id sets the
        // game id. With no match, productId is left unset.
        for (int x = 0; x < sus_products.size(); x++) {
            if (Objects.equals(sus_products.get(x).getProduct_id(), productDetails.get(i).getProductId())) {
                details.setProductId(sus_products.get(x).getCp_product_id());
            }
        }
        details.setPrice(productDetails.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
        details.setPrice_amount_micros(productDetails.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros());
        details.setPrice_currency_code(productDetails.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode());
        details.setTitle(productDetails.get(i).getTitle());
        details.setType(productDetails.get(i).getProductType());
        return details;
    }

    /**
     * Re-reads purchases the account already holds, in-app first and then subscriptions. Each
     * query passes its own source tag, and that tag picks handlePurchase's path.
     */
    public void orderBusniss() {
        if (!ElvaTorUtil.isPresent("com.android.billingclient.api.BillingClient")) {
            return;
        }
        queryPurchase();
        querySusOrder();
    }

    /**
     * 核销所有的订单
     */
    public void queryPurchase() {
        // Only purchases in state 1 go to handlePurchase, tagged query_inapp, which sends them
        // through the pay-type logic.
        Logger.d("Querying unconsumed orders");

        if (billingClient == null) {
            Logger.d("BillingClient not initialized");
            return;
        }

        /**
         * 查询所有的订单
         */
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                Logger.d("Query orders result: " + list.size());
                if (billingResult.getResponseCode() == 0 && !list.isEmpty()) {
                    for (Purchase purchase : list) {
                        if (purchase.getPurchaseState() == 1)
                            handlePurchase(purchase, "query_inapp");
                    }

                }
            }

        });
    }

    /**
     * 发起支付
     *
     * @param cp_order_id
     * @param serverid
     * @param roleid
     * @param prodid
     * @param payListener
     */
    public void tryPay(String cp_order_id, String serverid, String roleid, String prodid, OnPayListener payListener) {
        // The availability failure is reported, but the method carries on with the rest of the
        // setup.
        if (!isGooglePlayServicesAvailable(mActivity) && payListener != null) {
            payListener.payFailed(ErrorCode.Server.GOOGLE_SERVICE_IS_NOT_Available.code, ErrorCode.Server.GOOGLE_SERVICE_IS_NOT_Available.msg);
        }

        // Stays off until purchaseUpdateListener turns it back on.
        ThirdFB.getInstance().setAutoLogAppEventsEnabled(false);

        // Reset on every call so that a previous payment's subscription flag or product id cannot
        // leak into this one.
        isSub = false;
        cp_productId = prodid;

        mProductId = "";

        this.cpOrderId = cp_order_id;
        this.serverId = serverid;
        this.roleId = roleid;

        this.payListener = payListener;

        // The cached lists are searched only when the in-app list is non-empty; otherwise the
        // server is asked straight away. A match in sus_products replaces one already found in
        // products.
        if (!products.isEmpty()) {
            for (int i = 0; i < products.size(); i++) {
                if (Objects.equals(products.get(i).getCp_product_id(), prodid)) {
                    mProductId = products.get(i).getProduct_id();

                    if (products.get(i).getSale_type() == 2) {
                        isSub = true;
                    }
                    break;
                }
            }

            for (int i = 0; i < sus_products.size(); i++) {
                if (Objects.equals(sus_products.get(i).getCp_product_id(), prodid)) {
                    mProductId = sus_products.get(i).getProduct_id();

                    if (sus_products.get(i).getSale_type() == 2) {
                        isSub = true;
                    }
                    break;
                }
            }

            // No cached match means the platform server is asked for this single id.
            if (TextUtils.isEmpty(mProductId)) {
                loadProductId(prodid);
            } else {
                // Connecting with billingClientStateListener is what starts the purchase, from its
                // setup callback.
                if (null != billingClient) {
                    billingClient.startConnection(billingClientStateListener);
                }
            }
        } else {
            loadProductId(prodid);
        }
    }

    private void loadProductId(String prodid) {
        // On success the matching Google id and sale type are set and billing connects. When the
        // server returns null, the payment stops without any callback.
        ElvaTorSDK.getInstance().loadSkuIds(prodid, "GooglePlay", new OnQuerySkuListener() {
            @Override
            public void failed(int code, String msg) {

                // On a server failure the last cached productIds response is used instead. If it
                // has no match, mProductId stays empty and the connection that follows buys
                // nothing.
                String productIds = ElvaTorUtil.getDataFromSharedPreferences(mActivity, "productIds");
                if (!TextUtils.isEmpty(productIds)) {
                    PidResponse pidResponse = ElvaTorUtil.getGson().fromJson(productIds, PidResponse.class);
                    if (pidResponse != null && !pidResponse.getProduct_ids().isEmpty()) {
                        for (int i = 0; i < pidResponse.getProduct_ids().size(); i++) {
                            if (Objects.equals(pidResponse.getProduct_ids().get(i).getCp_product_id(), prodid)) {
                                mProductId = pidResponse.getProduct_ids().get(i).getProduct_id();

                                if (pidResponse.getProduct_ids().get(i).getSale_type() == 2) {
                                    isSub = true;
                                }
                                break;
                            }
                        }

                        if (null != billingClient) {
                            billingClient.startConnection(billingClientStateListener);
                        }
                    }
                } else {
                    // Reached only when there is no cached response at all.
                    if (payListener != null) {
                        payListener.payFailed(ErrorCode.Server.PAY_EXCEPTION.code, "plat server not found goods ids");
                    }
                }

            }

            @Override
            public void result(PidResponse pidResponse) {
                if (pidResponse == null) {
                    return;
                }

                // An empty server list fails the payment with a message distinct from the cache
                // fallback.
                if (pidResponse.getProduct_ids().isEmpty()) {
                    if (payListener != null) {
                        payListener.payFailed(ErrorCode.Server.PAY_EXCEPTION.code, "plat has no goods Ids");
                    }
                    return;
                }

                if (!pidResponse.getProduct_ids().isEmpty()) {
                    for (int i = 0; i < pidResponse.getProduct_ids().size(); i++) {
                        if (pidResponse.getProduct_ids().get(i).getCp_product_id().equals(prodid)) {
                            mProductId = pidResponse.getProduct_ids().get(i).getProduct_id();

                            if (pidResponse.getProduct_ids().get(i).getSale_type() == 2) {
                                isSub = true;
                            }
                            break;
                        }
                    }

                    // Connects even when no id matched. The setup callback then skips the purchase
                    // because mProductId is empty.
                    if (null != billingClient) {
                        billingClient.startConnection(billingClientStateListener);
                    }
                }

            }
        });

    }

    /**
     * Shared setup listener for payments. On disconnect it reconnects with itself, and after each
     * successful setup it buys mProductId if that is set.
     */
    private final BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingServiceDisconnected() {
            if (null != billingClient) {
                billingClient.startConnection(billingClientStateListener);
            }
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Logger.d("Google product ID to purchase: " + mProductId);
                if (!TextUtils.isEmpty(mProductId)) {
                    purchase(mProductId);
                }
            } else {
                // A non-OK setup reports Google's code to the game.
                if (payListener != null) {
                    payListener.payFailed(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        }
    };

    /**
     * 发起支付
     *
     * @param productId
     */
    private void purchase(String productId) {
        // Queries the single id with the type chosen by isSub. buildStarOrder then receives the
        // one-time offer price for in-app items, or the first offer's first pricing phase for
        // subscriptions.
        Logger.d("Is subscription product: " + isSub);
        QueryProductDetailsParams.Builder queryProductDetailsParams = QueryProductDetailsParams.newBuilder();
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        if (isSub) {
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.SUBS).build());
            queryProductDetailsParams.setProductList(productList);
        } else {
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build());
            queryProductDetailsParams.setProductList(productList);
        }

        // Cleared before the async query starts, so a disconnect and reconnect while the flow runs
        // does not launch the same purchase again.
        mProductId = "";

        if (null != billingClient) {
            billingClient.queryProductDetailsAsync(queryProductDetailsParams.build(), new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                    List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                    Logger.d(billingResult.getResponseCode() + "," + billingResult.getDebugMessage());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (!productDetailsList.isEmpty()) {
                            for (int i = 0; i < productDetailsList.size(); i++) {
                                ProductDetails productDetails = productDetailsList.get(i);
                                // A null entry ends the loop with no callback to the game.
                                if (productDetails == null) {
                                    return;
                                }

                                // Only the entry whose id matches is used. If none matches, the
                                // loop ends without a callback.
                                if (productDetails.getProductId().equals(productId)) {
                                    if (!isSub) {
                                        buildStarOrder(cpOrderId, serverId, roleId, cp_productId, productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice(), productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros(),productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode(), productDetails);
                                        return;
                                    } else {
                                        buildStarOrder(cpOrderId, serverId, roleId, cp_productId, productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice(), productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros(), productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode(), productDetails);
                                        return;
                                    }

                                }
                            }
                        } else {
                            Logger.d("There not found goods ");
                            // An OK result with no products is reported as PAY_EXCEPTION together
                            // with Google's debug message.
                            if (payListener != null) {
                                payListener.payFailed(ErrorCode.Server.PAY_EXCEPTION.code, billingResult.getDebugMessage());
                            }
                        }
                    } else {
                        Logger.d("query sku failed!");
                        if (payListener != null) {
                            payListener.payFailed(ErrorCode.Server.PAY_EXCEPTION.code, billingResult.getDebugMessage());
                        }
                    }
                }
            });
        }
    }

    /**
     * 查询所有的订阅订单
     */
    public void querySusOrder() {
        // Subscription purchases found here are tagged query_subs, which makes handlePurchase
        // notify and acknowledge them without checking the pay type.
        Logger.d("Querying unconfirmed subscriptions");
        if (billingClient == null) {
            return;
        }

        /**
         * 查询所有的订单
         */
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                Logger.d("Unconfirmed subscriptions: " + list.size());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !list.isEmpty()) {
                    for (Purchase purchase : list) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                            handlePurchase(purchase, "query_subs");
                    }

                }

            }

        });
    }

    /**
     * 订单处理
     *
     * @param purchase
     */
    private synchronized void handlePurchase(Purchase purchase, String source) {
        // Determine pay type from passthrough data string
        String payType = "";
        // Synchronized so that purchases from the update listener and from both queries are
        // handled one at a time. failureReason explains a missing pay type and is only sent when
        // payType stays empty.
        String failureReason = null;

        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (accountIdentifiers != null) {
            String passThroughData = accountIdentifiers.getObfuscatedAccountId();
            if (!TextUtils.isEmpty(passThroughData)) {
                // For example "12_5001_r7_26" splits into 4 parts and gives payType "26".
                // "12_5001" gives 2 parts and records passthrough_params_insufficient.
                String[] data = passThroughData.split("_");
                Logger.d("Passthrough data length: " + data.length);
                if (data.length > 3) {
                    payType = data[3];
                    Logger.d("Product type from passthrough: " + payType);
                } else {
                    failureReason = "passthrough_params_insufficient";
                }
            } else {
                failureReason = "obfuscated_account_id_empty";
            }
        } else {
            failureReason = "account_identifiers_null";
        }

        // Handling logic based on source and pay type
        if ("query_subs".equals(source)) {
            // Subscription: notify and acknowledge
            notifyPaySuccess(purchase, this.cpOrderId, this.cp_productId, 0);
            // Subscriptions are never consumed. When acknowledgement succeeds, ackPurchase runs
            // checkOrder without consuming, and an already-acknowledged subscription is only
            // notified.
            ackPurchase(purchase, source);
            return;
        }

        // There are three paths. Pay type "1" means verify, then consume after the server answers.
        // An empty pay type means notify, acknowledge and consume with no server verify. Any other
        // type, such as "26", means notify, then acknowledge, and verify once the acknowledgement
        // succeeds.
        if (TextUtils.isEmpty(payType) || "1".equals(payType)) {
            if ("1".equals(payType)) {
                // Product type is "1": verify then consume
                checkOrder(purchase, source, true);
                // This runs right after the async verify starts, so the game gets payComplete
                // first and paySuccess later, when the verify result arrives.
                notifyPaySuccess(purchase, this.cpOrderId, this.cp_productId, 0);
            } else {
                // 没有 payType：先上报 IAP 诊断事件，再通知支付成功、确认订单、消耗商品。
                Map<String, Object> diagMeta = new HashMap<>();
                diagMeta.put("reason", failureReason == null ? "pay_type_unknown" : failureReason);
                diagMeta.put("source", source);
                reportIapDiagnostic("sdk_iap_verify_skipped", purchase, diagMeta);
                notifyPaySuccess(purchase, this.cpOrderId, this.cp_productId, 0);
                ackPurchase(purchase, source);
                // Acknowledge and consume are both async and are started back to back; neither
                // waits for the other.
                consumePurchase(purchase, source);
            }
        } else {
            // Other product type: notify and acknowledge
            notifyPaySuccess(purchase, this.cpOrderId, this.cp_productId, 0);
            ackPurchase(purchase, source);
        }
    }

    /**
     * Preference key holding the verified order ids as one comma-separated string.
     */
    private final static String VERIFIED_ORDERS_PREF_KEY = "su_verified_order_ids";
    /**
     * Maximum number of remembered ids; the oldest are dropped first.
     */
    private static final int VERIFIED_ORDERS_CAP = 200;
    /**
     * Guards the read-modify-write of the preference string between threads in this process.
     */
    private static final Object VERIFIED_ORDERS_LOCK = new Object();

    /**
     * 上报 IAP 诊断事件，附带购买信息和额外参数。
     */
    void reportIapDiagnostic(String eventName, Purchase purchase, Map<String, Object> extra) {
        // The entries from extra are added after the purchase fields, so an equal key in extra
        // wins. A failing product list leaves product_id empty, and any error is logged and
        // swallowed so reporting never breaks the payment path.
        try {
            Map<String, Object> meta = new HashMap<>();
            if (purchase != null) {
                String productId = "";
                try {
                    productId = purchase.getProducts().get(0);
                } catch (Exception ignored) {
                }
                meta.put("product_id", productId);
                meta.put("purchase_token", purchase.getPurchaseToken());
                meta.put("purchase_time", purchase.getPurchaseTime());
                meta.put("acknowledged", purchase.isAcknowledged());
                meta.put("order_id", purchase.getOrderId());
            }
            if (extra != null) {
                meta.putAll(extra);
            }
            ElvaTorEvent.getInstance().trackEvent(mActivity, eventName, meta);
        } catch (Throwable ignore) {
            Logger.e("ThirdGoogle reportIapDiagnostic error", ignore);
        }
    }

    /** 优先使用 Application 作为 SharedPreferences 的 Context，否则使用当前 Activity。 */
    private Context prefsContext() {
        Context app = ElvaTorSDK.getInstance().getApplication();
        // Falls back to the activity when the SDK has no Application yet; both can be null, and
        // callers check for that.
        return app != null ? app : mActivity;
    }

    /** 在本地记录已 verify 过的 order id，最多保留 VERIFIED_ORDERS_CAP 条。 */
    void rememberVerifiedOrder(String orderId) {
        Context ctx = prefsContext();
        // Empty ids and ids containing a comma are rejected because the comma separates the stored
        // entries.
        if (TextUtils.isEmpty(orderId) || orderId.contains(",") || ctx == null) return;
        synchronized (VERIFIED_ORDERS_LOCK) {
            String raw = ElvaTorUtil.getDataFromSharedPreferences(ctx, VERIFIED_ORDERS_PREF_KEY);
            List<String> ids = new ArrayList<>();
            if (!TextUtils.isEmpty(raw)) {
                ids.addAll(Arrays.asList(raw.split(",")));
            }
            // A duplicate leaves the preference untouched. For example, 200 stored ids plus a new
            // one makes 201, and index 0 is removed to get back to 200.
            if (!ids.contains(orderId)) {
                ids.add(orderId);
                while (ids.size() > VERIFIED_ORDERS_CAP) {
                    ids.remove(0);
                }
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < ids.size(); i++) {
                    if (i > 0) sb.append(',');
                    sb.append(ids.get(i));
                }
                ElvaTorUtil.saveDataToSharedPreferences(ctx, VERIFIED_ORDERS_PREF_KEY, sb.toString());
            }
        }
    }

    /** 判断此 verify 失败是否允许消耗购买。 */
    private boolean isSafeToConsumeOnFailure(int code, Purchase purchase) {
        // A failed verify may still be consumed for VERIFY_RESULT_INVALID and for 90020. For 90006
        // it may be consumed only when this order id was recorded by an earlier verify.
        if (code == ErrorCode.Server.VERIFY_RESULT_INVALID.code) return true;
        if (code == 90020) return true;
        return code == 90006
                && wasOrderVerified(purchase.getOrderId());
    }

    /** verify 失败后调用：VERIFY_RESULT_INVALID 时记录订单，并在允许时消耗商品。 */
    void onVerifyFailedConsumeDecision(int code, Purchase purchase, String source, boolean consumeOnVerified) {
        // The order is recorded first so that a later 90006 for the same order passes
        // wasOrderVerified.
        if (code == ErrorCode.Server.VERIFY_RESULT_INVALID.code) {
            rememberVerifiedOrder(purchase.getOrderId());
        }
        // Calls made with consumeOnVerified false, as on the ackPurchase path, never consume here
        // whatever the code.
        if (consumeOnVerified && isSafeToConsumeOnFailure(code, purchase)) {
            consumePurchase(purchase, source);
        }
    }

    /** 判断 order id 是否已在本地记录为 verify 过。 */
    private boolean wasOrderVerified(String orderId) {
        Context ctx = prefsContext();
        if (TextUtils.isEmpty(orderId) || ctx == null) return false;
        synchronized (VERIFIED_ORDERS_LOCK) {
            String raw = ElvaTorUtil.getDataFromSharedPreferences(ctx, VERIFIED_ORDERS_PREF_KEY);
            if (!TextUtils.isEmpty(raw)) {
                // An exact match against each stored entry; a partial id does not count.
                for (String id : raw.split(",")) {
                    if (orderId.equals(id)) return true;
                }
            }
        }
        return false;
    }

    /** 从票据 JSON 中读取 acknowledged 字段。 */
    static boolean isReceiptAcknowledged(Purchase purchase) {
        // Reads the flag from the receipt JSON, not from isAcknowledged(). A null purchase, a
        // parse error or a missing field all give false.
        if (purchase == null) return false;
        try {
            JSONObject obj = new JSONObject(purchase.getOriginalJson());
            return obj.optBoolean("acknowledged", false);
        } catch (Throwable t) {
            Logger.e("ThirdGoogle: cannot read acknowledged from receipt: " + t.getMessage());
            return false;
        }
    }

    void consumePurchase(Purchase purchase, String source) {
        // With no client the purchase is neither consumed nor reported.
        if (billingClient == null) return;

        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        ConsumeResponseListener listener = (billingResult, outToken) -> {
            // ITEM_ALREADY_OWNED counts as success alongside OK. Any other code is reported with
            // the source tag.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                    && billingResult.getResponseCode() != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                Logger.d("Order consume failed, code=" + billingResult.getResponseCode() + ", purchaseToken: " + outToken);
                Map<String, Object> meta = new HashMap<>();
                meta.put("response_code", billingResult.getResponseCode());
                meta.put("debug_message", billingResult.getDebugMessage());
                meta.put("source", source);
                reportIapDiagnostic("sdk_iap_consume_failed", purchase, meta);
            } else {
                Logger.d("Order consumed successfully: " + outToken);
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    public void ackPurchase(Purchase purchase, String source) {
        // Only PURCHASED, unacknowledged purchases are acknowledged. Already-acknowledged ones
        // skip the callback, so checkOrder is not reached from here.
        if (null != billingClient && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams purchasePara = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build();
                /**
                 * 把订单确认
                 */
                billingClient.acknowledgePurchase(purchasePara, billingResult -> {
                    Logger.d("Confirm order result code=" + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
                    // As with consume, ITEM_ALREADY_OWNED is treated as success.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK &&
                            billingResult.getResponseCode() != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        Map<String, Object> meta = new HashMap<>();
                        meta.put("response_code", billingResult.getResponseCode());
                        meta.put("debug_message", billingResult.getDebugMessage());
                        reportIapDiagnostic("sdk_iap_ack_failed", purchase, meta);
                    } else {
                        // Verifies after a successful acknowledgement but never consumes, which
                        // suits subscriptions and non-consumable pay types.
                        checkOrder(purchase, source, false);
                    }

                });
            }
        }
    }

    /**
     * A flag of 1 calls paySuccess and is used by the verify callbacks; any other value calls
     * payComplete and is used by handlePurchase. The JSON holds code 20000, both game ids, the
     * receipt string and Google's order id.
     */
    void notifyPaySuccess(Purchase purchase, String cp_orderId, String cp_productId, int str) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 20000);
            jsonObject.put("cp_order_id", cp_orderId);
            jsonObject.put("cp_product_id", cp_productId);
            jsonObject.put("data", purchase.getOriginalJson());
            jsonObject.put("google_order_id", purchase.getOrderId());

            /**
             * google支付成功，通知cp
             */
            if (null != payListener) {
                if (str == 1) {
                    payListener.paySuccess(jsonObject.toString());
                } else {
                    payListener.payComplete(jsonObject.toString());
                }
            }
        } catch (Throwable tr) {
            Logger.e("ThirdGoogle error", tr);
        }

    }

    /**
     * Picks the platform order id and then verifies. The profile id is taken from the receipt
     * JSON, then from AccountIdentifiers, then from plat_order_id.
     */
    private void checkOrder(Purchase purchase, String source, boolean consumeOnVerified) {

        String obfuscatedProfileId = "";

        String rt = purchase.getOriginalJson();
        if (!TextUtils.isEmpty(rt)) {
            try {
                JSONObject ret = new JSONObject(rt);
                if (ret.has("obfuscatedProfileId")) {
                    obfuscatedProfileId = ret.optString("obfuscatedProfileId", "");
                }
            } catch (JSONException e) {
                Logger.e("ThirdGoogle error", e);
            }
        }

        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();

        if (TextUtils.isEmpty(obfuscatedProfileId) && accountIdentifiers != null) {
            obfuscatedProfileId = accountIdentifiers.getObfuscatedProfileId();
        }

        // For example, a receipt with no profile id while plat_order_id is "P9" gives order "P9".
        // An empty cpOrderId is filled with it, so later notifications carry that id.
        String order = TextUtils.isEmpty(obfuscatedProfileId) ? plat_order_id : obfuscatedProfileId;
        if (TextUtils.isEmpty(cpOrderId)) {
            cpOrderId = order;
        }

        String obfuscatedAccountId = "";
        if (accountIdentifiers != null) {
            obfuscatedAccountId = accountIdentifiers.getObfuscatedAccountId();
        }

        // An empty account id means there is no pass-through, which happens with purchases not
        // launched through buildStarOrder. These need a price, so they go to loadRecommendSKU.
        if (TextUtils.isEmpty(obfuscatedAccountId)) {
            Logger.d("Is a recommended product order");
            loadRecommendSKU(purchase, source, consumeOnVerified);
        } else {
            Logger.d("Not a recommended product order");
            String productId = purchase.getProducts().get(0);
            // Purchases that carry a pass-through are verified with a zero price and an empty
            // currency and formatted price.
            ElvaTorSDK.getInstance().orderVerify(cpOrderId, order, productId,
                    purchase.getPurchaseToken(), purchase.getOriginalJson(), 0, "", "", new OnVerifyListener() {
                        @Override
                        public void failed(int code, String msg) {
                            Logger.d("check order failed:code:" + code + "message:" + msg);
                            Map<String, Object> meta = new HashMap<>();
                            meta.put("code", code);
                            meta.put("message", msg);
                            meta.put("path", "checkOrder");
                            reportIapDiagnostic("sdk_iap_verify_failed", purchase, meta);
                            // The failure is reported first. The consume decision then depends on
                            // the server code and on consumeOnVerified.
                            onVerifyFailedConsumeDecision(code, purchase, source, consumeOnVerified);
                        }

                        @Override
                        public void result(VerifyResponse verifyResponse, String retriveResult, String msg) {
                            if (payListener != null) {
                                // When retriveResult is non-empty, the game gets msg through
                                // checkOrderResult.
                                if (!TextUtils.isEmpty(retriveResult)) {
                                    payListener.checkOrderResult(msg);
                                }
                            }
                            if (verifyResponse != null) {
                                // An empty cp_order_id in the response falls back to the cpOrderId
                                // field.
                                if (TextUtils.isEmpty(verifyResponse.getCp_order_id())) {
                                    notifyPaySuccess(purchase, cpOrderId, verifyResponse.getCp_product_id(), 1);
                                } else {
                                    notifyPaySuccess(purchase, verifyResponse.getCp_order_id(), verifyResponse.getCp_product_id(), 1);
                                }
                                // Sandbox results skip revenue tracking. Live results report the
                                // server's usd_price as USD to both trackers.
                                if (!verifyResponse.isSand_box()) {
                                    try {
                                        double transactionPrice = verifyResponse.getUsd_price();
                                        ElvaTorEvent.getInstance().trackPay(mActivity, "" + transactionPrice, verifyResponse.getProduct_id(), verifyResponse.getProduct_id(), "", "USD", verifyResponse.getOrder_id(), purchase.getOrderId(), purchase.getPurchaseTime(), source, isReceiptAcknowledged(purchase));
                                        ThirdFB.getInstance().purchase("USD", verifyResponse.getProduct_id(), transactionPrice, "", verifyResponse.getTrans_date());
                                    } catch (Throwable e) {
                                        Logger.e("ThirdGoogle error", e);
                                        Map<String, Object> meta = new HashMap<>();
                                        meta.put("path", "checkOrder");
                                        meta.put("exception", e.getMessage());
                                        reportIapDiagnostic("sdk_iap_revenue_report_failed", purchase, meta);
                                    }
                                }
                            } else {
                                Map<String, Object> meta = new HashMap<>();
                                meta.put("path", "checkOrder");
                                reportIapDiagnostic("sdk_iap_verify_null_result", purchase, meta);
                            }
                            // The order is recorded and optionally consumed even when the response
                            // is null.
                            rememberVerifiedOrder(purchase.getOrderId());
                            if (consumeOnVerified) {
                                consumePurchase(purchase, source);
                            }
                        }
                    });
        }
    }

    /**
     * A cache hit is detected by a non-empty currency code. A hit is verified straight away; a
     * miss queries Google and hands over to ProductDetailsVerifier.
     */
    private void loadRecommendSKU(Purchase purchase, String source, boolean consumeOnVerified) {
        // Recommended product order - verify using the starSkuDetails cache when it has the product
        Logger.d("Verifying recommended product order");
        long price_amount_micros = 0;
        String currency_code = null;
        String formatted_price = null;

        for (int i = 0; i < starSkuDetails.size(); i++) {
            // Compares the cached entry's productId with the purchase's first product id; the
            // first match wins.
            if (Objects.equals(starSkuDetails.get(i).getProductId(), purchase.getProducts().get(0))) {
                Logger.d("Recommended product details in cache");
                price_amount_micros = starSkuDetails.get(i).getPrice_amount_micros();
                currency_code = starSkuDetails.get(i).getPrice_currency_code();
                formatted_price = starSkuDetails.get(i).getPrice();
                break;
            }
        }

        // Cache hit - verify directly without billing requests
        if (!TextUtils.isEmpty(currency_code)) {
            Logger.d("Direct order verify");
            String productId = purchase.getProducts().get(0);
            // The empty second argument is the platform order id.
            ElvaTorSDK.getInstance().orderVerify(cpOrderId, "", productId,
                    purchase.getPurchaseToken(), purchase.getOriginalJson(),
                    price_amount_micros, currency_code, formatted_price, new OnVerifyListener() {
                        @Override
                        public void failed(int code, String msg) {
                            Map<String, Object> meta = new HashMap<>();
                            meta.put("code", code);
                            meta.put("message", msg);
                            meta.put("path", "loadRecommendSKU_cached");
                            reportIapDiagnostic("sdk_iap_verify_failed", purchase, meta);
                            // Uses the same consume-on-failure rule as checkOrder.
                            onVerifyFailedConsumeDecision(code, purchase, source, consumeOnVerified);
                        }

                        @Override
                        public void result(VerifyResponse verifyResponse, String retriveResult, String msg) {
                            if (payListener != null) {
                                if (!TextUtils.isEmpty(retriveResult)) {
                                    // When retriveResult is non-empty, the game gets msg through
                                    // checkOrderResult.
                                    payListener.checkOrderResult(msg);
                                }
                            }
                            if (verifyResponse != null) {
                                if (TextUtils.isEmpty(verifyResponse.getCp_order_id())) {
                                    notifyPaySuccess(purchase, cpOrderId, verifyResponse.getCp_product_id(), 1);
                                } else {
                                    notifyPaySuccess(purchase, verifyResponse.getCp_order_id(), verifyResponse.getCp_product_id(), 1);
                                }
                                // As in checkOrder, sandbox results skip revenue tracking.
                                if (!verifyResponse.isSand_box()) {
                                    try {
                                        double transactionPrice = verifyResponse.getUsd_price();
                                        ElvaTorEvent.getInstance().trackPay(mActivity, "" + transactionPrice, verifyResponse.getProduct_id(), verifyResponse.getProduct_id(), "", "USD", verifyResponse.getOrder_id(), purchase.getOrderId(), purchase.getPurchaseTime(), source, isReceiptAcknowledged(purchase));
                                        ThirdFB.getInstance().purchase("USD", verifyResponse.getProduct_id(), transactionPrice, "", verifyResponse.getTrans_date());
                                    } catch (Throwable e) {
                                        Logger.e("ThirdGoogle error", e);
                                        Map<String, Object> meta = new HashMap<>();
                                        meta.put("path", "loadRecommendSKU_cached");
                                        meta.put("exception", e.getMessage());
                                        reportIapDiagnostic("sdk_iap_revenue_report_failed", purchase, meta);
                                    }
                                }
                            } else {
                                Map<String, Object> meta = new HashMap<>();
                                meta.put("path", "loadRecommendSKU_cached");
                                reportIapDiagnostic("sdk_iap_verify_null_result", purchase, meta);
                            }
                            // The order is recorded and optionally consumed even when the response
                            // is null.
                            rememberVerifiedOrder(purchase.getOrderId());
                            if (consumeOnVerified) {
                                consumePurchase(purchase, source);
                            }
                        }
                    });
        } else {
            // Cache missed for this product - fall through to queryProductDetailsAsync.
            Logger.d("Need to get product details with new API then verify");
            // Always queried as INAPP, so a subscription purchase that reaches this path finds no
            // details.
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(purchase.getProducts().get(0))
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
            QueryProductDetailsParams.Builder queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList);
            // The client is used without a null check here. ProductDetailsVerifier finishes the
            // verification and passes on the flags.
            billingClient.queryProductDetailsAsync(queryProductDetailsParams.build(), new ProductDetailsVerifier(this, purchase, source, consumeOnVerified));
        }
    }


}
