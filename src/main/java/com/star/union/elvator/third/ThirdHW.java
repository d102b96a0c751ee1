/*
 * Connects the union SDK to Huawei Mobile Services for account sign-in and in-app purchases, all
 * through one shared singleton. Account flows start in login, which either reuses cached
 * credentials or opens the Huawei sign-in screen. The host Activity must forward onActivityResult,
 * which routes the sign-in result to authAccount and then to the bind, unbind, login or verify
 * server call picked by the stored type. Purchases first run a load method, which maps game
 * product ids to Huawei ids and caches store prices. pay, sendPay and startPay then build a
 * platform order and open the checkout, whose result returns through onActivityResult for server
 * verification and revenue tracking. init must run first, because every path reads the Activity
 * and auth service it sets.
 */
package com.star.union.elvator.third;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;
import com.star.union.network.ErrorCode;
import com.star.union.network.ElvaTorEvent;
import com.star.union.network.Constants;
import com.star.union.network.ElvaTorSDK;
import com.star.union.network.entity.request.VerifyOrderRequest;
import com.star.union.network.entity.response.AccountInfo;
import com.star.union.network.entity.response.OrderInfo;
import com.star.union.network.entity.response.PidResponse;
import com.star.union.network.entity.response.Product;
import com.star.union.network.entity.response.SkuInfos;
import com.star.union.network.entity.response.SpecialPrice;
import com.star.union.network.entity.response.StarSkuDetail;
import com.star.union.network.entity.response.VerifyResponse;
import com.star.union.network.listener.IElvaTorListener;
import com.star.union.network.plugin.interfaces.OnBindListener;
import com.star.union.network.plugin.interfaces.OnBuildOrderListener;
import com.star.union.network.plugin.interfaces.OnLoginListener;
import com.star.union.network.plugin.interfaces.OnPayListener;
import com.star.union.network.plugin.interfaces.OnQuerySkuListener;
import com.star.union.network.plugin.interfaces.OnVerifyAccountListener;
import com.star.union.network.plugin.interfaces.OnVerifyListener;
import com.star.union.network.utils.Logger;
import com.star.union.network.utils.ElvaTorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in instance fields of the singleton, and asynchronous callbacks read those
 * fields when they fire, not when they were registered.
 */
public class ThirdHW {
    /**
     * 华为渠道
     */
    private static final String SOURCE_HUAWEI_PURCHASE = "huawei_purchase";

    /**
     * Created lazily by getInstance and never cleared afterwards.
     */
    private static ThirdHW instance;
    /**
     * Set only by init, and only when the account class check passes. It is the context for the
     * IAP client, for launching sign-in and checkout, for shared preferences and for event
     * tracking.
     */
    private Activity mActivity;
    /**
     * Built in init with the ID-token option; login uses it for the sign-in intent and logout uses
     * it to sign out.
     */
    private AccountAuthService service;
    /**
     * Operation code stored by login and read later by authAccount and by the sign-in failure
     * branch: 1 bind, 2 unbind, 3 login, 4 verify, 5 log in again with cached values.
     */
    private int type;
    /**
     * 查询商品信息的结果
     */
    private List<ProductInfo> productList = new ArrayList<>();
    /**
     * Sale type of the product being paid for, copied from the matching Product in sendPay. A
     * value of 2 selects the subscription price type and order type 26; any other value selects
     * consumable and order type 1.
     */
    private int scal_type;
    /**
     * Holds the ID token from the last verify (type 4) flow. Together with enterUserId, it lets
     * login(5) log in again without showing the sign-in screen.
     */
    private String newToken;
    /**
     * Set only when reVerify succeeds, to the open id that was passed to it.
     */
    private String enterUserId;
    /**
     * Listener of the latest pay call. It is kept because the checkout result arrives later in
     * onActivityResult, and each new pay call replaces it.
     */
    private OnPayListener payListener;
    /**
     * Server mapping from game product ids to Huawei product ids and sale types. Each load call
     * replaces it completely, and sendPay appends to it when a product is missing.
     */
    private List<Product> products = new ArrayList<>();
    /**
     * Huawei id of the product currently being paid for. sendPay clears it first, so an empty
     * value after its lookup means no cached mapping was found.
     */
    private String channel_product_id;


    /**
     * Synchronized so that concurrent first calls still create only one instance; every caller
     * then shares the same fields.
     */
    public static synchronized ThirdHW getInstance() {
        if (null == instance) {
            instance = new ThirdHW();
        }
        return instance;
    }

    /**
     * The class-presence check lets the module load without the Huawei account library. When the
     * check fails, mActivity and service stay unset, getHwIapClient returns null, and payment
     * calls report "IapClient is null".
     */
    public void init(Activity activity) {
        Logger.d("Initializing Huawei module");
        if (ElvaTorUtil.isPresent("com.huawei.hms.support.account.request.AccountAuthParams")) {
            mActivity = activity;
            // Requests the default sign-in scope plus an ID token, which onActivityResult later
            // reads from AuthAccount.
            AccountAuthParams mAuthParam = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                    .setIdToken().createParams();
            service = AccountAuthManager.getService(mActivity, mAuthParam);
        } else {
            Logger.d("Huawei channel not supported");
        }
    }

    /**
     * 拉起登录授权界面
     */
    public void login(int type) {
        Logger.d(
                "Huawei auth service is null: " +
                        (this.service != null));
        // The type must be stored before the sign-in screen opens, because the result is handled
        // asynchronously and authAccount and the failure path read it only then.
        this.type = type;
        if (type == ElvaTorSDK.ENTER_GAME) {
            // Type 5 skips the UI and logs in with the id token and open id cached by an earlier
            // successful type 4 verify. Before any such verify, both values are null.
            reLogin(newToken, enterUserId);
        } else {
            // Request code 8888 is what onActivityResult matches. The flow completes only if the
            // host Activity forwards its results there.
            mActivity.startActivityForResult(service.getSignInIntent(), 8888);
        }
    }

    /**
     * 授权成功后按当前操作类型绑定、解绑、登录或校验账号
     */
    private void authAccount(final String accessToken, final String openId) {
        // onActivityResult calls this method with the account's open id as accessToken and the id
        // token as openId. Each branch passes these values on by position, so the argument order
        // decides what the server receives. Any type outside 1 to 4 falls through with no
        // callback.
        if (type==ElvaTorSDK.BIND_ACCOUNT) {
            // Binding needs a current platform account. If none is logged in, the request is
            // skipped and no listener is notified.
            AccountInfo accountInfo = ElvaTorSDK.getInstance().getAccountInfo();//获取当前登录账号信息
            if (accountInfo != null) {
                ElvaTorSDK.getInstance().bindThird(accountInfo.getAccount_id(),
                        accessToken, "",
                        "", "",
                        Constants.HUAWEI, openId, "", new OnBindListener() {
                            @Override
                            public void onBindFailed(int code, String des) {
                                List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                                // Iteration holds the list's monitor, so any code that locks the
                                // same list cannot change it in the middle of the loop; every
                                // broadcast in this class follows the same pattern.
                                synchronized (elvaTorListeners) {
                                    for (int i = 0; i < elvaTorListeners.size(); i++) {
                                        elvaTorListeners.get(i).bindFailed(code, des);
                                    }
                                }
                            }

                            @Override
                            public void onBindSuccess(AccountInfo accountInfo) {
                                List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                                synchronized (elvaTorListeners) {
                                    for (int i = 0; i < elvaTorListeners.size(); i++) {
                                        elvaTorListeners.get(i).bindSuccess(accountInfo);
                                    }
                                }
                            }
                        });
            }
        } else if (type == ElvaTorSDK.LOGIN) {
            // Arguments are swapped into reLogin's (id token, open id) order. With the values from
            // onActivityResult, extra1 receives the id token and uid receives the open id.
            reLogin(openId, accessToken);
        } else if (type == ElvaTorSDK.VERIFY) {
            // Cached for login(5); its partner, enterUserId, is filled only once reVerify
            // succeeds.
            newToken = openId;
            // Verifies using the id token and the open id. The three blank strings fill reVerify's
            // idtoken, extra3 and appId parameters.
            reVerify(openId, accessToken, "", "", "");
        } else if (type == ElvaTorSDK.UNBIND_ACCOUNT){
            AccountInfo accountInfo = ElvaTorSDK.getInstance().getAccountInfo();//获取当前登录账号信息
            if (accountInfo != null) {
                ElvaTorSDK.getInstance().unbindThird(accountInfo.getAccount_id(),
                        accessToken, "",
                        "", "",
                        Constants.HUAWEI, openId, "", new OnBindListener() {
                            @Override
                            public void onBindFailed(int code, String des) {
                                List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                                synchronized (elvaTorListeners) {
                                    for (int i = 0; i < elvaTorListeners.size(); i++) {
                                        elvaTorListeners.get(i).unBindFailed(code, des);
                                    }
                                }
                            }

                            @Override
                            public void onBindSuccess(AccountInfo accountInfo) {
                                // The unbind response may name a user id. That id is passed to
                                // ElvaTorUtil.removeToSharedPreferences before listeners hear of
                                // the success.
                                if (!TextUtils.isEmpty(accountInfo.getUnbind_userid())) {
                                    ElvaTorUtil.removeToSharedPreferences(mActivity, accountInfo.getUnbind_userid());
                                }
                                List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                                synchronized (elvaTorListeners) {
                                    for (int i = 0; i < elvaTorListeners.size(); i++) {
                                        elvaTorListeners.get(i).unBindSuccess(accountInfo);
                                    }
                                }
                            }
                        });
            }
        }

    }

    /**
     * 退出登录
     */
    public void logout() {
        // The sign-out result is only logged; no listener is told whether it worked.
        Task<Void> signOutTask = service.signOut();
        signOutTask.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Logger.i("signOut complete");
            }
        });
    }

    /**
     * Get Iap Client instance, for calling APIs in <b>IapClient</b> class
     *
     * @return IapClient
     */
    public IapClient getHwIapClient() {
        Logger.d("Getting IapClient instance");
        // A new client is obtained from Iap on every call, so no client is held between calls. A
        // null result means init has not set the Activity.
        Activity activity = mActivity;
        if (activity != null) {
            return Iap.getIapClient(activity);
        } else {
            Logger.d("Context is null");
            return null;
        }
    }

    /**
     * 加载商品id
     */
    public void loadSkuDetails(List<String> entityList) {

        Logger.d("Fetching localized product info");
        // Joins the ids into one comma-separated string. For example, ["gem_1","gem_2"] becomes
        // "gem_1,gem_2", and an empty list yields "".
        String productsId = "";
        for (int i = 0; i < entityList.size(); i++) {
            if (TextUtils.isEmpty(productsId)) {
                productsId = entityList.get(i);
            } else {
                productsId = productsId + "," + entityList.get(i);
            }
        }
        // The server maps game product ids to Huawei ids, and the store is queried only with the
        // ids it returns. Game ids the server does not return never reach Huawei.
        ElvaTorSDK.getInstance().loadSkuIds(productsId, "Huawei", new OnQuerySkuListener() {
            @Override
            public void result(final PidResponse pidResponse) {
                if (pidResponse == null) {
                    ElvaTorSDK.getInstance().notifyLoadSkuFailed(ErrorCode.Server.PAY_EXCEPTION.code, "plat server not found goods ids", "HUAWEI");
                    return;
                }
                // Replaces the whole cached mapping, which buildSkuDetails and sendPay read later.
                products = pidResponse.getProduct_ids();

                List<String> skuIds = new ArrayList<>();
                for (int i = 0; i < pidResponse.getProduct_ids().size(); i++) {
                    skuIds.add(pidResponse.getProduct_ids().get(i).getProduct_id());
                }
                ProductInfoReq req = new ProductInfoReq();
                // priceType: 0: consumable, 1: non-consumable, 2: subscription
                req.setPriceType(0);
                req.setProductIds(skuIds);
                // Call the obtainProductInfo API to obtain product details.
                IapClient mClient = getHwIapClient();

                if (mClient == null) {
                    ElvaTorSDK.getInstance().notifyLoadSkuFailed(ErrorCode.Server.PAY_EXCEPTION.code, "IapClient is null", "HUAWEI");
                    return;
                }
                // The store query runs asynchronously. Its results replace productList, where
                // sendPay later looks for a ready price before asking the store again.
                Task<ProductInfoResult> task = mClient.obtainProductInfo(req);
                task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
                    @Override
                    public void onSuccess(ProductInfoResult result) {
                        productList = result.getProductInfoList();
                        buildSkuDetails(productList, 0);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Logger.d("Other external error");
                        // Every store failure here is reported with code 204, whatever the
                        // exception was.
                        ElvaTorSDK.getInstance().notifyLoadSkuFailed(204, "BillingServiceDisconnected", "HUAWEI");
                    }
                });

            }

            @Override
            public void failed(int code, String msg) {
                ElvaTorSDK.getInstance().notifyLoadSkuFailed(code, msg, "HUAWEI");
            }
        });
    }

    /**
     * 加载订阅商品
     *
     * @param productIdList List<String>
     */
    public void loadSubsDetails(List<String> productIdList) {
        Logger.d("Fetching localized product info");
        // Joins the ids exactly as loadSkuDetails does; only the price type and the success
        // callback differ.
        String productsId = "";
        for (int i = 0; i < productIdList.size(); i++) {
            if (TextUtils.isEmpty(productsId)) {
                productsId = productIdList.get(i);
            } else {
                productsId = productsId + "," + productIdList.get(i);
            }
        }

        ElvaTorSDK.getInstance().loadSkuIds(productsId, "Huawei", new OnQuerySkuListener() {
            @Override
            public void result(final PidResponse pidResponse) {
                if (pidResponse == null) {
                    ElvaTorSDK.getInstance().notifyLoadSkuFailed(ErrorCode.Server.PAY_EXCEPTION.code, "plat server not found goods ids", "HUAWEI");
                    return;
                }
                products = pidResponse.getProduct_ids();

                List<String> skuIds = new ArrayList<>();
                for (int i = 0; i < pidResponse.getProduct_ids().size(); i++) {
                    skuIds.add(products.get(i).getProduct_id());
                }
                ProductInfoReq req = new ProductInfoReq();
                // priceType: 0: consumable, 1: non-consumable, 2: subscription
                req.setPriceType(2);
                req.setProductIds(skuIds);
                // Call the obtainProductInfo API to obtain product details.
                IapClient mClient = getHwIapClient();
                if (mClient == null) {
                    ElvaTorSDK.getInstance().notifyLoadSubFailed(ErrorCode.Server.PAY_EXCEPTION.code, "IapClient is null");
                    return;
                }
                Task<ProductInfoResult> task = mClient.obtainProductInfo(req);
                task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
                    @Override
                    public void onSuccess(ProductInfoResult result) {
                        // Overwrites the shared productList, so afterwards sendPay finds only
                        // subscription prices locally and queries the store for any other product.
                        productList = result.getProductInfoList();
                        // Type 2 makes buildSkuDetails call loadSubSuccess instead of
                        // loadSkuSuccess.
                        buildSkuDetails(productList, 2);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Logger.d("Other external error");
                        ElvaTorSDK.getInstance().notifyLoadSubFailed(204, "BillingServiceDisconnected");

                    }
                });

            }

            @Override
            public void failed(int code, String msg) {
                ElvaTorSDK.getInstance().notifyLoadSubFailed(code, msg);
            }
        });
    }


    /**
     * The host Activity must call this for both the sign-in result (8888) and the checkout result
     * (2222); no other request code leads to any action. It returns at once when the account class
     * is missing, matching init.
     */
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        if (!ElvaTorUtil.isPresent("com.huawei.hms.support.account.request.AccountAuthParams")) {
            return;
        }
        Logger.d("thirdHW onActivityResult!!requestCode=" + requestCode);
        if (requestCode == 8888) {
            // used for receiving the result from the AccountAuthService.
            Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
            if (authAccountTask.isSuccessful()) {
                // The sign-in is successful, and the user's ID information is obtained.
                AuthAccount authAccount = authAccountTask.getResult();
                Logger.d("idToken:" + authAccount.getIdToken());
                // The open id goes in as authAccount's first argument and the id token as its
                // second.
                authAccount(authAccount.getOpenId(),authAccount.getIdToken());

            } else {
                Logger.d("sign in failed : " +
                        ((ApiException) authAccountTask.getException()).getStatusCode());
                // Only bind (1), login (3) and unbind (2) are reported. Each listener receives the
                // status code and message of the ApiException.
                List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                synchronized (elvaTorListeners) {
                    for (int i = 0; i < elvaTorListeners.size(); i++) {
                        if (type==ElvaTorSDK.BIND_ACCOUNT) {
                            elvaTorListeners.get(i).bindFailed(((ApiException) authAccountTask.getException()).getStatusCode(),
                                    ((ApiException) authAccountTask.getException()).getMessage());
                        } else if (type == ElvaTorSDK.LOGIN) {
                            elvaTorListeners.get(i).loginFailed(((ApiException) authAccountTask.getException()).getStatusCode(),
                                    "huawei",((ApiException) authAccountTask.getException()).getMessage());
                        } else if (type == ElvaTorSDK.UNBIND_ACCOUNT){
                            elvaTorListeners.get(i).unBindFailed(((ApiException) authAccountTask.getException()).getStatusCode(),
                                    ((ApiException) authAccountTask.getException()).getMessage());
                        }

                    }
                }

            }
        } else if (requestCode == 6666) {
        } else if (requestCode == 2222) {
            if (data == null) {
                Logger.d("Data is empty");
                return;
            }
            IapClient mClient = getHwIapClient();
            if (mClient == null) {
                Logger.d("IapClient is null when parsePurchaseResultInfoFromIntent");
                return;
            }
            // Parses the checkout outcome; the return code decides which pay callback fires.
            PurchaseResultInfo purchaseResultInfo = mClient.parsePurchaseResultInfoFromIntent(data);

            Logger.d("Payment call returned code: " + purchaseResultInfo.getReturnCode());
            switch (purchaseResultInfo.getReturnCode()) {
                // Return code 60000 reaches the caller as payCancel.
                case 60000:
                    if (payListener != null) {
                        payListener.payCancel();
                    }
                    // User cancels payment.
                    break;
                // Return code 60003 is forwarded as payFailed with the same code.
                case 60003:
                    if (payListener != null) {
                        payListener.payFailed(60003, "Already purchased this product");

                    }
                    break;
                case 0:
                    // pay success
                    try {
                        // The receipt is the purchase JSON. Its developerPayload carries the
                        // platform order id set in startPay, so it becomes the orderId sent for
                        // verification.
                        String inAppPaySign = purchaseResultInfo.getInAppPurchaseData();
                        Logger.d("Order data: " + inAppPaySign);
                        JSONObject jsonObject = new JSONObject(inAppPaySign);
                        String subscriptionId, orderId, productId, purchaseToken;
                        // A missing developerPayload or productId gives null, while a missing
                        // purchaseToken or subscriptionId gives "".
                        if (jsonObject.has("developerPayload")) {
                            orderId = jsonObject.optString("developerPayload", "");
                        } else {
                            orderId = null;
                        }
                        if (jsonObject.has("productId")) {
                            productId = jsonObject.optString("productId", "");
                        } else {
                            productId = null;
                        }
                        if (jsonObject.has("purchaseToken")) {
                            purchaseToken = jsonObject.optString("purchaseToken", "");
                        } else {
                            purchaseToken = "";
                        }
                        if (jsonObject.has("subscriptionId")) {
                            subscriptionId = jsonObject.optString("subscriptionId", "");
                        } else {
                            subscriptionId = "";
                        }
                        // Fires payComplete at once with the raw receipt and empty cp ids.
                        // paySuccess, carrying the cp ids, follows only if verification returns a
                        // response.
                        notifyPaySuccess(inAppPaySign, "", "", 2);
                        // hwVerify receives the subscription id, a blank, the order id, the
                        // product id, the token and the full receipt.
                        ElvaTorSDK.getInstance().hwVerify(subscriptionId, "", orderId, productId, purchaseToken, inAppPaySign, new OnVerifyListener() {
                            @Override
                            public void failed(int code, String msg) {
                                Logger.d(
                                        "Order verification failed, code=" +
                                                code +
                                                ", message=" + msg);
                            }

                            @Override
                            public void result(VerifyResponse verifyResponse, String pid, String receipt) {
                                // A null response sends a diagnostic event built from the receipt.
                                // No paySuccess and no revenue report follow.
                                if (verifyResponse == null) {
                                    reportIapDiagnostic("sdk_iap_verify_null_result", inAppPaySign, null);
                                    return;
                                }
                                notifyPaySuccess(inAppPaySign, verifyResponse.getCp_order_id(), verifyResponse.getCp_product_id(), 1);
                                // Revenue is tracked only after the listener has been told of the
                                // verified success.
                                reportIapRevenue(verifyResponse, inAppPaySign);
                            }
                        });
                    } catch (JSONException e) {
                        // If the receipt is not valid JSON, the exception is only printed. Because
                        // parsing comes first, neither payComplete nor verification runs.
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    // Return code 1 is only logged.
                    Logger.d("OrderStatusCode=1");
                    break;
                case -1:
                    // Return code -1 is forwarded with the store's error message.
                    if (payListener != null) {
                        payListener.payFailed(purchaseResultInfo.getReturnCode(), purchaseResultInfo.getErrMsg());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 检查支付环境后发起支付
     */
    public void pay(final String cp_order_id, final String server_id, final String role_id, final String cp_product_id, final OnPayListener payListener) {
        // Stored before any asynchronous work, so that failures here and the later checkout result
        // in onActivityResult both reach this caller's listener.
        this.payListener = payListener;
        IapClient mClient = getHwIapClient();
        if (mClient == null) {
            Logger.d("IapClient is null when pay");
            if (payListener != null) {
                payListener.payFailed(ErrorCode.Server.PAY_EXCEPTION.code, "IapClient is null");
            }
            return;
        }
        // sendPay runs only after isEnvReady succeeds.
        Task<IsEnvReadyResult> task = mClient.isEnvReady();
        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult isEnvReadyResult) {
                sendPay(cp_order_id, server_id, role_id, cp_product_id);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Every environment failure is reported with code 0 and "Unknown error",
                // regardless of the exception.
                int errCode = 0;
                String errMsg = "Unknown error";
                Logger.d("Huawei pay onFailure");
                if (payListener != null) {
                    payListener.payFailed(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Resolves the Huawei product id and sale type for cp_product_id, gets a price, micros and
     * currency, and hands everything to startPay. For example, if products maps "gem_1" to
     * "hw_gem_1" with sale type 0, and productList holds hw_gem_1 at 990000 micros, "$0.99",
     * "USD", then startPay runs at once. If productList lacks that entry, the store is asked for
     * hw_gem_1 first.
     */
    private void sendPay(final String cp_order_id, final String server_id, final String role_id, final String cp_product_id) {
        Logger.d("Huawei pay sendPay");
        channel_product_id = "";
        for (int i = 0; i < products.size(); i++) {
            // The first matching game id wins.
            if (cp_product_id.equals(products.get(i).getCp_product_id())) {
                this.channel_product_id = products.get(i).getProduct_id();
                scal_type = products.get(i).getSale_type();
                break;
            }
        }
        if (TextUtils.isEmpty(channel_product_id)) {
            // With no local mapping, the server is asked for this single id. The matching Product
            // is appended to products so the next payment for it resolves locally.
            ElvaTorSDK.getInstance().loadSkuIds(cp_product_id, "Huawei", new OnQuerySkuListener() {
                @Override
                public void result(PidResponse pidResponse) {
                    if (pidResponse == null) {
                        if (payListener != null) {
                            payListener.payFailed(ErrorCode.Server.PAY_EXCEPTION.code, "plat server not found goods ids");
                        }
                        return;
                    }
                    for (int i = 0; i < pidResponse.getProduct_ids().size(); i++) {
                        if (cp_product_id.equals(pidResponse.getProduct_ids().get(i).getCp_product_id())) {
                            products.add(pidResponse.getProduct_ids().get(i));
                            channel_product_id = pidResponse.getProduct_ids().get(i).getProduct_id();
                            scal_type = pidResponse.getProduct_ids().get(i).getSale_type();

                            // A mapping without a Huawei id fails below, as an unmapped product does.
                            if (channel_product_id == null)
                                break;
                            String price = "";
                            String currency = "";
                            long microsPrice = 0L;
                            // The loop does not break, so the last matching entry in productList
                            // supplies the price.
                            for (int j = 0; j < productList.size(); j++) {
                                if (channel_product_id.equals(productList.get(j).getProductId())) {
                                    microsPrice = productList.get(j).getMicrosPrice();
                                    price = productList.get(j).getPrice();
                                    currency = productList.get(j).getCurrency();
                                }
                            }
                            // A cached price counts as usable only with non-zero micros, a price
                            // and a currency. Otherwise the store is queried for this one id.
                            if (microsPrice == 0L || TextUtils.isEmpty(price) || TextUtils.isEmpty(currency)) {
                                List<String> skuIds = new ArrayList<String>();
                                skuIds.add(channel_product_id);
                                // An empty Huawei id fails with code 203. The id was already added
                                // to skuIds, but that request is never sent.
                                if (TextUtils.isEmpty(channel_product_id)) {
                                    if (payListener != null) {
                                        payListener.payFailed(203, "not found product");
                                    }
                                    return;
                                }

                                ProductInfoReq req = new ProductInfoReq();
                                // priceType: 0: consumable; 1: non-consumable; 2: subscription，3 lottery
                                if (scal_type == 2) {
                                    req.setPriceType(2);
                                    //拉订阅
                                    Logger.d("Subscription type product");

                                } else {
                                    req.setPriceType(0);
                                }
                                req.setProductIds(skuIds);

                                // Call the obtainProductInfo API to obtain product details.
                                IapClient mClient = getHwIapClient();
                                if (mClient == null) {
                                    if (payListener != null) {
                                        payListener.payFailed(ErrorCode.Server.PAY_EXCEPTION.code, "IapClient is null");
                                    }
                                    return;
                                }
                                Task<ProductInfoResult> task = mClient.obtainProductInfo(req);
                                task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
                                    @Override
                                    public void onSuccess(final ProductInfoResult result) {
                                        if (result.getProductInfoList().isEmpty()) {
                                            if (payListener != null) {
                                                payListener.payFailed(203, "not found product");
                                            }
                                            return;
                                        }
                                        // Uses the first returned ProductInfo; the request carried
                                        // a single id, so that entry belongs to this product.
                                        startPay(scal_type, cp_order_id, server_id, role_id, channel_product_id, cp_product_id, result.getProductInfoList().get(0).getPrice(), result.getProductInfoList().get(0).getMicrosPrice(), result.getProductInfoList().get(0).getCurrency());

                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        Logger.d("Other external error");
                                        if (payListener != null) {
                                            payListener.payFailed(ErrorCode.Server.PAY_EXCEPTION.code, e.getMessage());
                                        }
                                    }
                                });
                            } else {
                                startPay(scal_type, cp_order_id, server_id, role_id, channel_product_id, cp_product_id, price, microsPrice, currency);
                            }
                        }
                    }
                    if (TextUtils.isEmpty(channel_product_id) && payListener != null) {
                        payListener.payFailed(203, "not found product");
                    }
                }

                @Override
                public void failed(int i, String s) {
                    if (payListener != null) {
                        payListener.payFailed(i, s);
                    }
                }
            });
            // Returning here keeps the code below from running with the empty id, since the server
            // callback finishes the payment by itself.
            return;
        }
        // Cached path: the same price lookup and store fallback as inside the server callback
        // above, using the mapping found in products.
        String price = "";
        String currency = "";
        long microsPrice = 0L;
        for (int i = 0; i < productList.size(); i++) {
            if (channel_product_id.equals(productList.get(i).getProductId())) {
                microsPrice = productList.get(i).getMicrosPrice();
                price = productList.get(i).getPrice();
                currency = productList.get(i).getCurrency();
            }
        }
        if (microsPrice == 0L || TextUtils.isEmpty(price) || TextUtils.isEmpty(currency)) {
            List<String> skuIds = new ArrayList<String>();
            skuIds.add(channel_product_id);
            if (TextUtils.isEmpty(channel_product_id)) {
                if (payListener != null) {
                    payListener.payFailed(203, "not found product");
                }
                return;
            }

            ProductInfoReq req = new ProductInfoReq();
            // priceType: 0: consumable; 1: non-consumable; 2: subscription，3 lottery
            if (scal_type == 2) {
                req.setPriceType(2);
            } else {
                req.setPriceType(0);
            }
            req.setProductIds(skuIds);

            // Call the obtainProductInfo API to obtain product details.
            IapClient mClient = getHwIapClient();
            if (mClient == null) {
                if (payListener != null) {
                    payListener.payFailed(ErrorCode.Server.PAY_EXCEPTION.code, "IapClient is null");
                }
                return;
            }
            Task<ProductInfoResult> task = mClient.obtainProductInfo(req);
            task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
                @Override
                public void onSuccess(final ProductInfoResult result) {
                    if (result.getProductInfoList().isEmpty()) {
                        if (payListener != null) {
                            payListener.payFailed(203, "not found product");
                        }
                        return;
                    }
                    startPay(scal_type, cp_order_id, server_id, role_id, channel_product_id, cp_product_id, result.getProductInfoList().get(0).getPrice(), result.getProductInfoList().get(0).getMicrosPrice(), result.getProductInfoList().get(0).getCurrency());

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Logger.d("Other external error");
                    if (payListener != null) {
                        payListener.payFailed(ErrorCode.Server.PAY_EXCEPTION.code, e.getMessage());
                    }
                }
            });
        } else {
            // The cached price is complete, so checkout starts without a store call.
            startPay(scal_type, cp_order_id, server_id, role_id, channel_product_id, cp_product_id, price, microsPrice, currency);
        }
    }


    /**
     * Creates a platform order, then a Huawei purchase intent. The parameter scal_type shadows the
     * field, so the callbacks below use the value passed in, not one a later sendPay stores.
     */
    private void startPay(int scal_type, final String cpOrderId, final String serverId, final String roleId, final String skuId, final String cpProductId, final String price, final long microsPrice, final String currency) {
        // Order type 1 is sent for non-subscriptions and 26 when scal_type is 2; buildOrder
        // receives the value as is.
        int orderType = 1;

        if (scal_type == 2) {
            orderType = 26;
        }
        // The platform order is created before any Huawei call, and only a non-null OrderInfo
        // leads on to checkout.
        ElvaTorSDK.getInstance().buildOrder(cpOrderId, serverId, roleId, cpProductId, orderType, "HUAWEI", price, microsPrice, currency, new OnBuildOrderListener() {
            @Override
            public void success(OrderInfo orderInfo) {
                if (orderInfo == null) {
                    Logger.d("Failed to create platform order");
                    if (payListener != null) {
                        payListener.payFailed(ErrorCode.Server.PAY_EXCEPTION.code, "Failed to create platform order");
                    }
                    return;
                }
                PurchaseIntentReq req = new PurchaseIntentReq();
                req.setProductId(skuId);

                // priceType: 0: consumable; 1: non-consumable; 2: subscription
                if (scal_type == 2) {
                    req.setPriceType(2);
                } else {
                    req.setPriceType(0);
                }
                // The platform order id becomes the developer payload. It returns inside the
                // receipt read by onActivityResult and obtainOwnedPurchases, linking the Huawei
                // purchase to this order.
                req.setDeveloperPayload(orderInfo.getOrder_id());

                // Call the createPurchaseIntent API to create a product order.
                IapClient mClient = getHwIapClient();
                if (mClient == null) {
                    Logger.d("IapClient is null when createPurchaseIntent");
                    if (payListener != null) {
                        payListener.payFailed(ErrorCode.Server.PAY_EXCEPTION.code, "IapClient is null");

                    }
                    return;
                }
                Task<PurchaseIntentResult> task = mClient.createPurchaseIntent(req);
                task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
                    @Override
                    public void onSuccess(PurchaseIntentResult result) {
                        // Obtain the payment result.
                        Status status = result.getStatus();
                        // Checkout opens only when the status carries a resolution; 2222 is the
                        // request code onActivityResult waits for.
                        if (status.hasResolution()) {
                            try {
                                status.startResolutionForResult(mActivity, 2222);
                            } catch (IntentSender.SendIntentException exp) {
                                if (payListener != null) {
                                    payListener.payFailed(ErrorCode.Server.PAY_EXCEPTION.code, exp.getMessage());
                                }
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (payListener != null) {
                            payListener.payFailed(ErrorCode.Server.PAY_EXCEPTION.code, e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void failed(int code, String msg) {
                if (payListener != null) {
                    payListener.payFailed(code, msg);
                }
            }
        });
    }

    /**
     * 查询用户拥有的商品（未消耗商品、生效期内的订阅商品）
     *
     * @param priceType priceType
     *                  <p>
     *                  priceType: 0: consumable; 1: non-consumable; 2: subscription
     */
    public void obtainOwnedPurchases(final int priceType) {

        // Construct a request body for querying information about the purchased consumable product.
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        // Lists the purchases the store still reports as owned for this price type, and sends every
        // receipt that parses to the server in one batch, asking for each of those to be consumed.
        req.setPriceType(priceType);
        // Call the obtainOwnedPurchases API to query the purchase data and verify the purchases on the server.
        IapClient mClient = getHwIapClient();
        if (mClient == null) {
            Logger.d("IapClient is null when obtainOwnedPurchases");
            return;
        }
        Task<OwnedPurchasesResult> task = mClient.obtainOwnedPurchases(req);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(final OwnedPurchasesResult result) {
                // A null result or a null list means nothing is consumed or sent.
                if (result == null || result.getInAppPurchaseDataList() == null) {
                    return;
                }
                List<VerifyOrderRequest> mList = new ArrayList<>();

                for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                    String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                    try {
                        Logger.d("Order data: " + inAppPurchaseData);
                        JSONObject purchaseData = new JSONObject(inAppPurchaseData);
                        // Obtain productId from purchase data.
                        String orderId = null;
                        String productId = null;
                        String purchaseToken = "";

                        // Missing fields are handled as in onActivityResult: a null order id or
                        // product id, and "" for the token.
                        if (purchaseData.has("developerPayload")) {
                            orderId = purchaseData.optString("developerPayload", "");
                        }
                        if (purchaseData.has("productId")) {
                            productId = purchaseData.optString("productId", "");
                        }
                        if (purchaseData.has("purchaseToken")) {
                            purchaseToken = purchaseData.optString("purchaseToken", "");
                        }
                        VerifyOrderRequest verifyOrderRequest = new VerifyOrderRequest();
                        verifyOrderRequest.setOrder_id(orderId);
                        verifyOrderRequest.setSku(productId);
                        // Any throwable while building a request, including one from absent
                        // account info, skips only that entry.
                        verifyOrderRequest.setAccount_id(ElvaTorSDK.getInstance().getAccountInfo().getAccount_id());
                        verifyOrderRequest.setGame_id(ElvaTorSDK.getInstance().getSdkParams().getGameName());
                        verifyOrderRequest.setReceipt(inAppPurchaseData);
                        verifyOrderRequest.setPurchase_token(purchaseToken);
                        mList.add(verifyOrderRequest);
                        // Consumption is requested only for a receipt that goes into the batch.
                        // It runs asynchronously.
                        consume(inAppPurchaseData);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                // The batch is sent only when at least one request was built.
                if (mList.size() != 0) {
                    ElvaTorSDK.getInstance().verifyBatchHw(mList);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * consume order
     *
     * @param inAppPurchaseDataStr data
     */
    private void consume(String inAppPurchaseDataStr) {
        // The token starts empty. A receipt that InAppPurchaseData cannot parse leaves it empty,
        // and the request is still sent.
        String purchaseToken = "";

        // Construct the ConsumeOwnedPurchaseReq object.
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        try {
            InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(inAppPurchaseDataStr);
            purchaseToken = inAppPurchaseData.getPurchaseToken();
        } catch (JSONException e) {
        }
        req.setPurchaseToken(purchaseToken);

        // Call the consumeOwnedPurchase API to consume a product.
        IapClient mClient = getHwIapClient();
        if (mClient == null) {
            Logger.d("IapClient is null when consumeOwnedPurchase");
            return;
        }
        // Only success is logged; a failed consumption reaches no listener.
        Task<ConsumeOwnedPurchaseResult> task = mClient.consumeOwnedPurchase(req);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                Logger.d("Order consumed successfully");
            }
        });
    }



    /**
     * For each server product, in server order, finds the first store ProductInfo with the same
     * Huawei id and publishes it under the game's cp_product_id. For example, with products
     * [cp_a→hw_a, cp_b→hw_b] and a store result of only hw_b, the list gets one entry, with
     * productId cp_b. Store entries without a server product are dropped.
     */
    private void buildSkuDetails(List<ProductInfo> skuDetailsList, int type) {

        try {

            List<StarSkuDetail> mList = new ArrayList<>();

            for (int i = 0; i < products.size(); i++) {
                for (int j = 0; j < skuDetailsList.size(); j++) {
                    // Null store entries are skipped, so they cannot match a product.
                    if (skuDetailsList.get(j) == null)
                        continue;
                    if (products.get(i).getProduct_id().equals(skuDetailsList.get(j).getProductId())) {
                        StarSkuDetail starSkuDetail = new StarSkuDetail();


                        starSkuDetail.setDescription(skuDetailsList.get(j).getProductDesc());
                        starSkuDetail.setPrice(skuDetailsList.get(j).getPrice());
                        starSkuDetail.setPrice_amount_micros(skuDetailsList.get(j).getMicrosPrice());
                        starSkuDetail.setPrice_currency_code(skuDetailsList.get(j).getCurrency());
                        starSkuDetail.setTitle(skuDetailsList.get(j).getProductName());
                        // The game's own id is published, not the Huawei id, so listeners see the
                        // ids they asked for.
                        starSkuDetail.setProductId(products.get(i).getCp_product_id());
                        starSkuDetail.setMicrosPrice(skuDetailsList.get(j).getMicrosPrice());
                        starSkuDetail.setOriginalLocalPrice(skuDetailsList.get(j).getOriginalLocalPrice());
                        starSkuDetail.setSubPeriod(skuDetailsList.get(j).getSubPeriod());
                        starSkuDetail.setSubSpecialPeriod(skuDetailsList.get(j).getSubSpecialPeriod());
                        starSkuDetail.setSubSpecialPrice(skuDetailsList.get(j).getSubSpecialPrice());
                        // An introductory price is attached only when subSpecialPrice is
                        // non-empty, and it reuses the regular currency.
                        if (!TextUtils.isEmpty(skuDetailsList.get(j).getSubSpecialPrice())) {
                            SpecialPrice specialPrice = new SpecialPrice();
                            specialPrice.setPrice(skuDetailsList.get(j).getSubSpecialPrice());
                            specialPrice.setPrice_amount_micros(skuDetailsList.get(j).getSubSpecialPriceMicros());
                            specialPrice.setPrice_currency_code(skuDetailsList.get(j).getCurrency());
                            starSkuDetail.setIntroductory_price(specialPrice);
                        }

                        mList.add(starSkuDetail);
                        // Breaking here means duplicate store entries for one product produce a
                        // single detail.
                        break;
                    }
                }
            }
            SkuInfos skuInfos = new SkuInfos();
            // Code 20000 and "ok" mark success in the JSON passed to listeners.
            skuInfos.setCode(20000);
            skuInfos.setData(mList);
            skuInfos.setMessage("ok");

            String data = new Gson().toJson(skuInfos);

            List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
            synchronized (elvaTorListeners) {
                for (int i = 0; i < elvaTorListeners.size(); i++) {
                    // Type 2 calls loadSubSuccess without a channel tag; any other type calls
                    // loadSkuSuccess tagged "HUAWEI".
                    if (type == 2) {
                        elvaTorListeners.get(i).loadSubSuccess(data);
                    } else {
                        elvaTorListeners.get(i).loadSkuSuccess(data, "HUAWEI");
                    }
                }

            }
        } catch (Throwable e) {
            // Any throwable is reported as 205, through the subscription or SKU failure path that
            // matches type.
            if (type == 2) {

                ElvaTorSDK.getInstance().notifyLoadSubFailed(205, "other error");
            } else {

                ElvaTorSDK.getInstance().notifyLoadSkuFailed(205, "other error", "HUAWEI");
            }
        }
    }

    /**
     * Callback for success payments
     *  @param data          data
     * @param cloudOrderId cloudOrderId
     * @param compat        1.pay  2.payComplete
     */
    private void notifyPaySuccess(String data, String cloudOrderId, String cpProductId, int compat) {
        try {
            // Builds {"code":20000,"cp_order_id":…,"cp_product_id":…,"data":receipt}. compat 1
            // calls paySuccess and any other value calls payComplete. With no listener nothing is
            // sent, and any throwable is only printed.
            JSONObject returnValue = new JSONObject();
            returnValue.put("code", 20000);
            returnValue.put("cp_order_id", cloudOrderId);
            returnValue.put("cp_product_id", cpProductId);
            returnValue.put("data", data);
            if (payListener != null) {
                if (compat == 1) {
                    payListener.paySuccess(returnValue.toString());
                } else {
                    payListener.payComplete(returnValue.toString());
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }



    /**
     * 华为重登录
     * @param extra1 idToken
     * @param uid openid
     */
    private void reLogin(String extra1, String uid) {

        // Logs in on the platform server with the channel tag "huawei"; the blank strings and 14
        // are fixed arguments of loginByThird. Each outcome is broadcast to every listener.
        ElvaTorSDK.getInstance().loginByThird(extra1, uid,
                "", "", "",
                Constants.HUAWEI, "huawei", "", new OnLoginListener() {
                    @Override
                    public void onLoginSucceed(String thirdInfo, AccountInfo accountInfo) {
                        List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                        synchronized (elvaTorListeners) {
                            for (int i = 0; i < elvaTorListeners.size(); i++) {
                                elvaTorListeners.get(i).loginSuccess("huawei", accountInfo);
                            }
                        }

                    }

                    @Override
                    public void onLoginFailed(String thirdInfo, int code, String des) {
                        List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                        synchronized (elvaTorListeners) {
                            for (int i = 0; i < elvaTorListeners.size(); i++) {
                                elvaTorListeners.get(i).loginFailed(code, "huawei", des);
                            }
                        }

                    }

                    @Override
                    public void onLoginCancel(String thirdInfo) {
                        List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                        synchronized (elvaTorListeners) {
                            for (int i = 0; i < elvaTorListeners.size(); i++) {
                                // A cancelled third-party login reaches listeners as cancelLogin.
                                elvaTorListeners.get(i).cancelLogin();
                            }
                        }

                    }
                });
    }

    /**
     * Asks the server to verify the account. On success it stores enterUserId, completing the pair
     * of values login(5) reuses with newToken.
     */
    private void reVerify(String token, String openId, String idtoken, String extra3, String appId) {
        ElvaTorSDK.getInstance().verifyAccount(token, openId,
                idtoken, extra3, appId,
                Constants.HUAWEI, "huawei", "", new OnVerifyAccountListener() {
                    @Override
                    public void onLoginSucceed(String token, AccountInfo accountInfo) {
                        // Stores reVerify's openId argument, not the token given to this callback.
                        ThirdHW.this.enterUserId = openId;

                        List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                        synchronized (elvaTorListeners) {
                            for (int i = 0; i < elvaTorListeners.size(); i++) {
                                elvaTorListeners.get(i).verifySuccess("huawei", accountInfo);
                            }
                        }

                    }

                    @Override
                    public void onLoginFailed(String thirdInfo, int code, String des) {
                        List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                        synchronized (elvaTorListeners) {
                            for (int i = 0; i < elvaTorListeners.size(); i++) {
                                elvaTorListeners.get(i).verifyFailed(code, des);
                            }
                        }

                    }

                    @Override
                    public void onLoginCancel(String token) {

                    }
                });
    }

    /**
     * Diagnostic event for HUAWEI IAP problems, tagged with the channel
     * and, where the receipt allows, the pay order id and sku.
     */
    private void reportIapDiagnostic(String eventName,
                                     String receipt,
                                     java.util.Map<String, Object> extra) {
        try {
            // Copies extra into a new HashMap, so the caller's map is never changed and a null
            // extra still works.
            java.util.Map<String, Object> params =
                    extra != null ? new java.util.HashMap<>(extra) : new java.util.HashMap<>();
            params.put("channel", "huawei");
            // The inner catch means a receipt that cannot be parsed still sends the event, just
            // without pay_order_id and sku.
            try {
                JSONObject rj = new JSONObject(receipt);
                // Keys missing from the receipt are recorded as "".
                params.put("pay_order_id", rj.optString("payOrderId", ""));
                params.put("sku", rj.optString("productId", ""));
            } catch (Throwable ignore) {
            }
            ElvaTorEvent.getInstance().trackEvent(mActivity, eventName, params);
        } catch (Throwable t) {
            // The outer catch keeps diagnostic reporting from throwing into the payment callback
            // that called it.
            Logger.e("ThirdHW: reportIapDiagnostic failed: " + t.getMessage());
        }
    }

    /**
     * Reports IAP revenue. Sand-box purchases are dropped.
     */
    private void reportIapRevenue(VerifyResponse verifyResponse, String receipt) {
        // Sandbox purchases are never tracked, and no diagnostic is sent for them.
        if (verifyResponse.isSand_box()) {
            return;
        }
        try {
            long purchaseTimeMs = 0L;
            try {
                JSONObject rj = new JSONObject(receipt);
                // A missing or unreadable purchaseTime leaves the timestamp at 0.
                purchaseTimeMs = rj.optLong("purchaseTime", 0L);
            } catch (JSONException e) {
                Logger.e("ThirdHW: cannot read purchaseTime from Huawei receipt: " + e.getMessage());
            }

            // orderId is the order id, or "" when it is null; trackPay receives both the raw value
            // and this non-null copy.
            String orderId = verifyResponse.getOrder_id() != null ? verifyResponse.getOrder_id() : "";
            double price = verifyResponse.getUsd_price();
            // Revenue is reported in USD from the server's usd_price, turned into a string; for
            // example, 0.99 becomes "0.99". The product id is passed twice.
            ElvaTorEvent.getInstance().trackPay(
                    mActivity,
                    "" + price,
                    verifyResponse.getProduct_id(),
                    verifyResponse.getProduct_id(),
                    "",
                    "USD",
                    verifyResponse.getOrder_id(),
                    orderId,
                    purchaseTimeMs,
                    SOURCE_HUAWEI_PURCHASE,
                    false
            );

            // A zero or negative price is still tracked, but it also raises a diagnostic carrying
            // the product and order ids.
            if (price <= 0) {
                Map<String, Object> diag = new HashMap<>();
                diag.put("product_id", verifyResponse.getProduct_id() != null ? verifyResponse.getProduct_id() : "");
                diag.put("order_id", verifyResponse.getOrder_id() != null ? verifyResponse.getOrder_id() : "");
                reportIapDiagnostic("sdk_iap_zero_revenue", receipt, diag);
            }
        } catch (Throwable exception) {
            // The failure is logged and reported as a diagnostic. String.valueOf turns a null
            // message into "null", so the map never holds null.
            Logger.e("ThirdHW: IAP revenue report failed", exception);
            Map<String, Object> diag = new HashMap<>();
            diag.put("exception", String.valueOf(exception.getMessage()));
            reportIapDiagnostic("sdk_iap_revenue_report_failed", receipt, diag);
        }
    }
}
