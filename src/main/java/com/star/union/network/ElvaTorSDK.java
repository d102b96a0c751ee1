/*
 * A singleton front end that runs account, purchase and configuration requests for a game. Each
 * public request method runs a blocking ElvaTorApi call on a two-thread pool, then posts the
 * outcome to the main thread through a Handler. From there it either calls the listener passed
 * with the request or broadcasts to every registered IElvaTorListener, and login, bind and
 * switch results replace the shared accountInfo. attachBaseContext must run before init. init
 * builds SDKParams, starts the advertising-ID lookup that later fires onInit, initializes the
 * event and account modules, and starts a repeating timer that replays pending verify logs. The
 * is_retrying flag keeps that timer from replaying while orderVerify is in flight.
 */
package com.star.union.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.star.union.network.entity.request.QrAuthorizerRq;
import com.star.union.network.entity.request.VerifyOrderRequest;
import com.star.union.network.entity.response.AccountInfo;
import com.star.union.network.entity.response.LogInfo;
import com.star.union.network.entity.response.OrderInfo;
import com.star.union.network.entity.response.OutServiceResponse;
import com.star.union.network.entity.response.PidResponse;
import com.star.union.network.entity.response.ResponseWrapper;
import com.star.union.network.entity.response.VerifyResponse;
import com.star.union.network.listener.IElvaTorListener;
import com.star.union.network.listener.VKCallBackListener;
import com.star.union.network.plugin.StarAccount;
import com.star.union.network.plugin.interfaces.MDAListener;
import com.star.union.network.plugin.interfaces.OnBindListener;
import com.star.union.network.plugin.interfaces.OnBuildOrderListener;
import com.star.union.network.plugin.interfaces.OnLoginListener;
import com.star.union.network.plugin.interfaces.OnQrAuthorizerListener;
import com.star.union.network.plugin.interfaces.OnQuerySkuListener;
import com.star.union.network.plugin.interfaces.OnVerifyAccountListener;
import com.star.union.network.plugin.interfaces.OnVerifyListener;
import com.star.union.network.utils.AdvertisingIdClient;
import com.star.union.network.utils.DeviceUtils;
import com.star.union.network.utils.GetUTCTimeUtil;
import com.star.union.network.utils.Logger;
import com.star.union.network.utils.ElvaTorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance exists, reached through getInstance, and its state is shared by every caller
 * and by the pool, timer and main threads.
 */
public final class ElvaTorSDK {
    /**
     * Created lazily on the first getInstance call and never cleared.
     */
    private static ElvaTorSDK instance;
    /**
     * Set by attachBaseContext; init logs and returns without doing anything while this is null.
     */
    private Application application;
    public static final int BACKGROUND_BIND = 6;
    public static final int BIND_ACCOUNT = 1;
    public static final int ENTER_GAME = 5;
    public static final int LOGIN = 3;
    public static final int PGS_COVER_LOGIN = 9;
    public static final int PGS_LOGIN = 7;
    public static final int PGS_SWITCH = 8;
    public static final int UNBIND_ACCOUNT = 2;
    public static final int VERIFY = 4;
    /**
     * The currently held account. It is replaced on the main thread by successful login, bind,
     * unbind, switch and tourist responses; buildOrder refuses to run while it is null.
     */
    private AccountInfo accountInfo;
    /**
     * The Activity from the latest init call that passed the null checks; used as context for
     * event tracking and for building the out-of-service dialog.
     */
    private Activity activity;
    private String device_id;
    /**
     * Built on the first code-403 call and reused afterwards, so its message text is the one from
     * that first build.
     */
    private AlertDialog outServiceDialog;
    private String privateProtocol;
    private String role_id;
    private SDKParams sdkParams;
    private String server_id;
    private String userProtocol;
    private VKCallBackListener vkCallBackListener;
    private long startTime = 0L;
    private String cp_account_id = "";
    /**
     * Only stored and returned here; callers decide what it means.
     */
    private boolean needSecondaryPopup = false;

    /**
     * Mirrors the value last passed to setDebug, which also switches Logger.
     */
    public boolean isDebug = false;

    /**
     * Registered broadcast targets. setListener and the notify helpers synchronize on this list so
     * it is not changed while a broadcast loops over it.
     */
    private final List<IElvaTorListener> elvaTorListeners = new ArrayList<>();

    /**
     * Only execute is used on this pool, so at most two requests run at once and later ones queue
     * behind them.
     */
    private final ExecutorService pool = Executors.newScheduledThreadPool(2);
    /**
     * Set true by init before the advertising lookup starts, and again on the main thread after
     * onInit has been broadcast; once true, further init calls return early.
     */
    private boolean initialized = false;
    public String operation = "";
    public String ip_address_operation = "";

    /**
     * True from the moment orderVerify sends its request until its result reaches the main thread;
     * the timer skips replaying logs while it is true.
     */
    private volatile boolean is_retrying = false;
    private String referrer = "";
    public boolean supportPgs = false;

    /**
     * Bound to the main Looper, so every runnable posted through runOnUIThread runs on the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Private so that the only way to get an instance is getInstance.
     */
    private ElvaTorSDK(){}

    /**
     * Caches the advertising ID in shared preferences and stores "no-advertisingId" when a lookup
     * fails, so later launches skip the lookup and use an empty ID. Both the success path and the
     * failure path call notifyInitSuccess, so onInit depends on this background task finishing.
     */
    private void determineAdvertisingInfo(Context context) {
        // Retrieve ad info on a background thread, which ends when the lookup is done
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String advertisingID = ElvaTorUtil.getDataFromSharedPreferences(context, "advertisingId");
                    if (TextUtils.isEmpty(advertisingID)) {
                        // If not yet obtained, it will trigger the acquisition.
                        advertisingID = AdvertisingIdClient.getGoogleAdId(context);
                        // An empty result is cached as the marker. For example, a first launch
                        // that returns "" stores the marker and sets the ID to "", and the next
                        // launch reads the marker and turns it into "" without a lookup.
                        if (TextUtils.isEmpty(advertisingID))
                            ElvaTorUtil.saveDataToSharedPreferences(context, "advertisingId", "no-advertisingId");
                        else
                            ElvaTorUtil.saveDataToSharedPreferences(context, "advertisingId", advertisingID);
                    } else if ("no-advertisingId".equals(advertisingID)) {
                        advertisingID = "";
                    }
                    // sdkParams must already exist; init creates it before starting this lookup.
                    sdkParams.setAdID(advertisingID);
                    // Advertising info retrieved successfully, notify game that initialization is complete
                    notifyInitSuccess();
                } catch (Throwable e) {
                    // Even if getting advertising ID fails, still notify game init success to avoid blocking the game
                    notifyInitSuccess();
                    // The marker is saved after the notify call, so a later launch with a cached
                    // marker skips the lookup.
                    ElvaTorUtil.saveDataToSharedPreferences(context, "advertisingId", "no-advertisingId");
                    Logger.d("Failed to get Google ad ID, but still notifying game init success to avoid blocking game process");
                }
            }
        }).start();
    }

    /**
     * Parses the payload as JSON and reads "receipt" either as a nested object or as a string that
     * holds JSON, then returns its "orderId". Any missing or invalid step gives "". For example,
     * {"receipt":"{\"orderId\":\"GPA.1\"}"} gives "GPA.1", and a payload without "receipt" gives
     * "".
     */
    private String getGoogleOrderIdFromVerifyRequest(String verifyPayload) {
        if (TextUtils.isEmpty(verifyPayload)) return "";
        try {
            JSONObject root = new JSONObject(verifyPayload);
            Object receiptObj = root.opt("receipt");
            // opt gives null for a missing key and JSONObject.NULL for an explicit null; both
            // count as no receipt.
            if (receiptObj == null || JSONObject.NULL.equals(receiptObj)) return "";
            JSONObject receipt;
            if (receiptObj instanceof JSONObject) {
                receipt = (JSONObject) receiptObj;
            } else {
                String receiptStr = String.valueOf(receiptObj);
                if (TextUtils.isEmpty(receiptStr)) return "";
                receipt = new JSONObject(receiptStr);
            }
            return receipt.optString("orderId", "");
        } catch (JSONException e) {
            Logger.e("Failed to resolve Google orderId from verify request", e);
            return "";
        }
    }

    /**
     * Synchronized so that two threads calling this for the first time at once still create a
     * single instance.
     */
    public static synchronized ElvaTorSDK getInstance() {
        if (instance == null) {
            instance = new ElvaTorSDK();
        }
        return instance;
    }

    /**
     * Uses the same receipt lookup as getGoogleOrderIdFromVerifyRequest but returns the receipt
     * object itself, or null when it is absent or cannot be parsed.
     */
    private JSONObject getReceiptFromVerifyRequest(String verifyPayload) {
        if (TextUtils.isEmpty(verifyPayload)) return null;
        try {
            JSONObject root = new JSONObject(verifyPayload);
            Object receiptObj = root.opt("receipt");
            if (receiptObj == null || JSONObject.NULL.equals(receiptObj)) return null;
            if (receiptObj instanceof JSONObject) {
                return (JSONObject) receiptObj;
            }
            String receiptStr = String.valueOf(receiptObj);
            if (TextUtils.isEmpty(receiptStr)) return null;
            return new JSONObject(receiptStr);
        } catch (JSONException e) {
            Logger.e("Failed to resolve receipt from verify request", e);
            return null;
        }
    }

    /**
     * Picks the ID reported to trackPay. The backend order ID wins if it has the GPA. prefix, then
     * the receipt's orderId if that has the prefix, and otherwise the backend ID is used anyway.
     * For example, backend "123" with receipt "GPA.9" gives "GPA.9", while backend "123" with
     * receipt "456" gives "123". A null response starts from "".
     */
    private String getStoreTransactionIdForVerifyEvent(VerifyResponse verifyResponse, String verifyPayload) {
        String backendOrderId = verifyResponse != null ? verifyResponse.getOrder_id() : "";
        if (isGooglePlayOrderId(backendOrderId)) return backendOrderId;

        String googleOrderId = getGoogleOrderIdFromVerifyRequest(verifyPayload);
        if (isGooglePlayOrderId(googleOrderId)) return googleOrderId;
        return backendOrderId;
    }

    /**
     * True only for non-empty strings that begin with "GPA.".
     */
    private boolean isGooglePlayOrderId(String orderId) {
        return !TextUtils.isEmpty(orderId) && orderId.startsWith("GPA.");
    }

    /**
     * False when the receipt is missing, cannot be parsed or has no "acknowledged" boolean.
     */
    private boolean isReceiptAcknowledged(String verifyPayload) {
        JSONObject receipt = getReceiptFromVerifyRequest(verifyPayload);
        return receipt != null && receipt.optBoolean("acknowledged", false);
    }

    /**
     * Like the other notify helpers, this calls every non-null listener in turn while holding the
     * list lock, on whatever thread calls it; the callers here reach it from main-thread
     * runnables.
     */
    private void notifyConversionData(JSONObject conversionData) {
        synchronized (elvaTorListeners) {
            for (int i = 0; i < elvaTorListeners.size(); i++) {
                final IElvaTorListener elvaTorListener = elvaTorListeners.get(i);
                if (elvaTorListener != null) {
                    elvaTorListener.conversionData(conversionData);
                }
            }
        }
    }

    private void notifyDeleteResult(final int code) {
        synchronized (elvaTorListeners) {
            for (int i = 0; i < elvaTorListeners.size(); i++) {
                final IElvaTorListener elvaTorListener = elvaTorListeners.get(i);
                if (elvaTorListener != null) {
                    elvaTorListener.deleteResult(code);
                }
            }
        }
    }

    /**
     * Posts to the main thread and broadcasts onInit, then sets initialized (init has already set
     * it).
     */
    private void notifyInitSuccess() {
        // Notify game that SDK initialization (including ad info retrieval) is complete
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                notifyOnInit(ErrorCode.Server.SUCCESS.code, "Init success");
                initialized = true;
            }
        });
    }

    private void notifyLoadBindInfo(AccountInfo accountInfo) {
        synchronized (elvaTorListeners) {
            for (int i = 0; i < elvaTorListeners.size(); i++) {
                final IElvaTorListener elvaTorListener = elvaTorListeners.get(i);
                if (elvaTorListener != null) {
                    elvaTorListener.loadBindInfo(accountInfo);
                }
            }
        }
    }

    /**
     * Forwards the code and both strings unchanged to loadSkuFailed on every listener.
     */
    private void notifyLoadSkuFailedListeners(int code, String message, String subsType) {
        synchronized (elvaTorListeners) {
            for (int i = 0; i < elvaTorListeners.size(); i++) {
                IElvaTorListener elvaTorListener = elvaTorListeners.get(i);
                if (elvaTorListener != null) {
                    elvaTorListener.loadSkuFailed(code, message, subsType);
                }
            }
        }
    }

    private void notifyLoadSubFailedListeners(int code, String message) {
        synchronized (elvaTorListeners) {
            for (int i = 0; i < elvaTorListeners.size(); i++) {
                IElvaTorListener elvaTorListener = elvaTorListeners.get(i);
                if (elvaTorListener != null) {
                    elvaTorListener.loadSubFailed(code, message);
                }
            }
        }
    }

    /**
     * The type string is passed through unchanged; callers use "tourist" or the channel.
     */
    private void notifyLoginFailed(final int code, String type, String message) {
        synchronized (elvaTorListeners) {
            for (int i = 0; i < elvaTorListeners.size(); i++) {
                final IElvaTorListener elvaTorListener = elvaTorListeners.get(i);
                if (elvaTorListener != null) {
                    elvaTorListener.loginFailed(code, type, message);
                }
            }
        }
    }

    private void notifyLoginSuccess(String type, AccountInfo accountInfo) {
        synchronized (elvaTorListeners) {
            for (int i = 0; i < elvaTorListeners.size(); i++) {
                final IElvaTorListener elvaTorListener = elvaTorListeners.get(i);
                if (elvaTorListener != null) {
                    elvaTorListener.loginSuccess(type, accountInfo);
                }
            }
        }
    }

    private void notifyOnInit(final int code, String message) {
        synchronized (elvaTorListeners) {
            for (int i = 0; i < elvaTorListeners.size(); i++) {
                final IElvaTorListener elvaTorListener = elvaTorListeners.get(i);
                if (elvaTorListener != null) {
                    elvaTorListener.onInit(code, message);
                }
            }
        }
    }

    /**
     * Sends an event through ElvaTorEvent with order_id, plus detail when detail is not null.
     * Any throwable is logged and swallowed, so a failed report never interrupts the retry work
     * that called it.
     */
    private void reportRetryDiagnostic(String eventName, String orderId, String detail) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("order_id", orderId);
            if (detail != null) params.put("detail", detail);
            ElvaTorEvent.getInstance().trackEvent(activity, eventName, params);
        } catch (Throwable t) {
            Logger.e("reportRetryDiagnostic failed: " + t.getMessage());
        }
    }

    /**
     * Same as reportRetryDiagnostic but also carries cp_order_id; used by orderVerify when a
     * successful response cannot be turned into a VerifyResponse.
     */
    private void reportVerifyDiagnostic(String eventName, String cpOrderId, String orderId, String detail) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("cp_order_id", cpOrderId);
            params.put("order_id", orderId);
            if (detail != null) params.put("detail", detail);
            ElvaTorEvent.getInstance().trackEvent(activity, eventName, params);
        } catch (Throwable t) {
            Logger.e("reportVerifyDiagnostic failed: " + t.getMessage());
        }
    }

    /**
     * Must be called before init, which returns early while application is null.
     */
    public void attachBaseContext(Application context) {
        this.application = context;
    }

    /**
     * On success, accountInfo is replaced only when the response carries an object, so
     * onBindSuccess receives the account held after that step. Any other code goes to onBindFailed
     * with the server code and message.
     */
    public void bindThird(final long cp_account_id, final String openid, final String nickname, final String email, final String avatar, final int identity_type, final String access_token, final String payload_token, final OnBindListener listener) {
        pool.execute(() -> {
            final ResponseWrapper responseWrapper = ElvaTorApi.bindThirdAccount(cp_account_id, openid, nickname, email, avatar, identity_type, access_token, payload_token);
            runOnUIThread(() -> {
                if (responseWrapper.getCode() == ErrorCode.Server.SUCCESS.code) {
                    if (responseWrapper.getObject() != null) {
                        accountInfo = (AccountInfo) responseWrapper.getObject();
                        if (accountInfo != null) {
                            accountInfo.setDefaultJson(responseWrapper.getInfo());
                        }
                    }
                    if (listener != null) {
                        listener.onBindSuccess(accountInfo);
                    }
                } else if (listener != null) {
                    listener.onBindFailed(responseWrapper.getCode(), responseWrapper.getMsg());
                }
            });
        });
    }

    /**
     * Tourist login. A success code stores the response object as accountInfo. loginFailed fires
     * for any other code, or when accountInfo is null after that step; otherwise loginSuccess is
     * broadcast with the response info attached as default JSON.
     */
    public void buildAccount(final boolean is_read_old) {
        pool.execute(() -> {
            ResponseWrapper responseWrapper = ElvaTorApi.buildAccount(is_read_old);
            runOnUIThread(() -> {
                Logger.d("Received login response data");
                // Success
                if (responseWrapper.getCode() == ErrorCode.Server.SUCCESS.code) {
                    accountInfo = (AccountInfo) responseWrapper.getObject();
                }
                if (responseWrapper.getCode() != ErrorCode.Server.SUCCESS.code || accountInfo == null) {
                    notifyLoginFailed(responseWrapper.getCode(), "tourist", responseWrapper.getMsg());
                } else {
                    accountInfo.setDefaultJson(responseWrapper.getInfo());
                    notifyLoginSuccess("tourist", accountInfo);
                }
            });
        });

    }

    /**
     * Copies the map into a JSONObject key by key, then calls conversionData on each listener
     * directly on the caller's thread, holding the list lock. Any throwable, including a null map,
     * is logged and stops the loop.
     */
    public void buildAfConversionData(Map<String, Object> conversionDataMap) {
        try {
            JSONObject conversionData = new JSONObject();
            for (String key : conversionDataMap.keySet()) {
                conversionData.put(key, conversionDataMap.get(key));
            }
            synchronized (elvaTorListeners) {
                for (int i = 0; i < elvaTorListeners.size(); i++) {
                    elvaTorListeners.get(i).conversionData(conversionData);
                }
            }
        } catch (Throwable e) {
            Logger.e("found exception:" + e.getMessage());
        }
    }

    /**
     * Returns with only a log line, and no listener callback, when no account is held. Otherwise
     * the account ID is read on the pool thread, and a response code of 20000 passes the OrderInfo
     * to success while any other code goes to failed.
     */
    public void buildOrder(final String cp_orderId, final String serverId, final String roleId, final String productId, final int payType, final String channel, final String price, final long price_amount_micros, final String price_currency_code, OnBuildOrderListener listener) {
        if (accountInfo == null) {
            Logger.d("you are not login...");
            return;
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                final ResponseWrapper responseWrapper = ElvaTorApi.buildOrderNum(accountInfo.getAccount_id(), cp_orderId, serverId, roleId, productId, payType, channel, price, price_amount_micros, price_currency_code);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (responseWrapper.getCode() == ErrorCode.Server.SUCCESS.code) {
                            if (listener != null) {
                                listener.success((OrderInfo) responseWrapper.getObject());
                            }
                        } else {
                            if (listener != null) {
                                listener.failed(responseWrapper.getCode(), responseWrapper.getMsg());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Delegates to ElvaTorApi to drop any custom endpoint overrides.
     */
    public void clearEndpointConfigOverride() {
        ElvaTorApi.clearCustomEndpointOverrides();
    }

    /**
     * On code 20000 the data string is parsed with the shared Gson and passed to result along with
     * the raw string and the info. If the data string is empty, the listener gets no callback at
     * all.
     */
    public void coinsVerify(final String sku, final String purchase_token, final OnVerifyListener listener) {
        pool.execute(() -> {
            final ResponseWrapper responseWrapper = ElvaTorApi.coinsVerify(sku, purchase_token);

            runOnUIThread(() -> {
                if (responseWrapper.getCode() == ErrorCode.Server.SUCCESS.code) {
                    if (listener != null) {
                        String dataStr = (String) responseWrapper.getObject();
                        if (TextUtils.isEmpty(dataStr) == false) {
                            Gson gson = ElvaTorUtil.getGson();
                            VerifyResponse verifyResponse = gson.fromJson(dataStr, VerifyResponse.class);

                            listener.result(verifyResponse, dataStr, responseWrapper.getInfo());
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.failed(responseWrapper.getCode(), responseWrapper.getMsg());
                    }
                }

            });
        });
    }

    /**
     * Broadcasts the raw response code to every listener's deleteResult, whether or not it signals
     * success.
     */
    public void deleteAccount() {
        pool.execute(() -> {
            final ResponseWrapper responseWrapper = ElvaTorApi.deleteAccount();
            runOnUIThread(() -> notifyDeleteResult(responseWrapper.getCode()));
        });
    }

    /**
     * Authorises a scanned login QR code; the listener gets the backend's code and message on the
     * main thread.
     */
    public void qrAuthorizer(QrAuthorizerRq request, OnQrAuthorizerListener listener) {
        pool.execute(() -> {
            final ResponseWrapper responseWrapper = ElvaTorApi.qrAuthorizer(request);
            runOnUIThread(() -> listener.result(responseWrapper.getCode(), responseWrapper.getMsg()));
        });
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public Context getApplication() {
        return application;
    }

    public String getCp_account_id() {
        return cp_account_id;
    }

    /**
     * Joins manufacturer and model with no separator between them.
     */
    public String getDeviceInfo() {
        String phonemodel = DeviceUtils.getDeviceModel();
        String phonefactory = DeviceUtils.getDeviceManuf();
        return phonefactory + phonemodel;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getIp_address_operation() {
        return ip_address_operation;
    }

    /**
     * Passes the whole response wrapper to the listener whatever its code, leaving success checks
     * to the caller.
     */
    public void getMDAInfo(final MDAListener listener) {
        pool.execute(() -> {
            final ResponseWrapper responseWrapper = ElvaTorApi.getMDAInfo();
            runOnUIThread(() -> {
                if (listener != null) {
                    listener.mdaResult(responseWrapper);
                }
            });
        });
    }

    public String getPrivateProtocol() {
        return privateProtocol;
    }

    public String getRole_id() {
        return role_id;
    }

    public SDKParams getSdkParams() {
        return sdkParams;
    }

    public String getServer_id() {
        return server_id;
    }

    /**
     * Returns the live list itself, so changes made through it skip the duplicate check and the
     * lock used by setListener.
     */
    public List<IElvaTorListener> getElvaTorListeners() {
        return elvaTorListeners;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getUserProtocol() {
        return userProtocol;
    }

    public VKCallBackListener getVKListener() {
        return vkCallBackListener;
    }

    /**
     * Reads the account ID on the pool thread, so an account must already be held. It clears
     * is_retrying when the result arrives, as orderVerify does, and parses with a fresh Gson. An
     * empty success body gives no callback.
     */
    public void hwVerify(final String subscriptionId, final String cp_orderId, final String orderId, final String sku, final String purchase_token, String receipt, final OnVerifyListener listener) {
        pool.execute(() -> {
            final ResponseWrapper responseWrapper = ElvaTorApi.orderVerifyByHw(subscriptionId, this.accountInfo.getAccount_id(), cp_orderId, orderId, sku, purchase_token, receipt);
            runOnUIThread(() -> {
                is_retrying = false;
                if (responseWrapper.getCode() == ErrorCode.Server.SUCCESS.code) {
                    if (listener != null) {
                        String dataStr = (String) responseWrapper.getObject();
                        if (TextUtils.isEmpty(dataStr) == false) {
                            Gson gson = new Gson();
                            VerifyResponse verifyResponse = gson.fromJson(dataStr, VerifyResponse.class);
                            listener.result(verifyResponse, dataStr, responseWrapper.getInfo());
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.failed(responseWrapper.getCode(), responseWrapper.getMsg());
                    }
                }
            });
        });
    }

    /**
     * Steps run in a fixed order: null checks, storing the activity, the initialized guard,
     * building sdkParams once, the advertising lookup (which later fires onInit), the event and
     * account module setup, then the retry timer. Any throwable is printed and swallowed, so the
     * caller never sees a failure.
     */
    public synchronized void init(Activity context, int appId, int channel) {
        try {
            Logger.d("ElvaTorSDK init started");

            if (null == context) {
                Logger.d("Activity is null");
                return;
            }

            if (null == application) {
                Logger.d("Application cannot be null!");
                return;
            }

            // The activity is stored before the initialized check, so calling init again after
            // setup still swaps in a new Activity for dialogs and events.
            activity = context;
            if (initialized) {
                Logger.w("ElvaTor init should be called only once");
                return;
            }

            if (null == sdkParams) {
                // Kept from the first successful call, so appId and channel passed to later calls
                // are ignored.
                sdkParams = SDKParams.create(application, appId, 0, channel);
            }

            // Set before the lookup, so a second init before onInit does not start another one.
            initialized = true;
            // Asynchronously determines advertising info; continues execution regardless of success or failure.
            determineAdvertisingInfo(application.getApplicationContext());

            // Init Event module
            ElvaTorEvent.getInstance().init("com.star.union.elvator.event.SuEvent", application, context);

            // Init Account module
            StarAccount.getInstance().init("com.star.union.elvator.third.SuAccount", application, context);

            // Starts a new Timer each time execution reaches this line.
            startTimerVerifyOrder();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    public boolean isNeedSecondaryPopup() {
        return needSecondaryPopup;
    }

    public boolean isSupportPgs() {
        return supportPgs;
    }

    /**
     * Does not change the held accountInfo; the local variable shadows the field. Only a success
     * code with an object triggers the loadBindInfo broadcast, and any other response produces no
     * callback.
     */
    public void loadBindInfo(final long cp_account_id) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                final ResponseWrapper responseWrapper = ElvaTorApi.loadBindInfo(cp_account_id);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (responseWrapper.getCode() == ErrorCode.Server.SUCCESS.code) {
                            if (responseWrapper.getObject() != null) {
                                AccountInfo accountInfo = (AccountInfo) responseWrapper.getObject();
                                accountInfo.setDefaultJson(responseWrapper.getInfo());
                                notifyLoadBindInfo(accountInfo);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the game name from sdkParams on the pool thread, so init must have created sdkParams
     * first.
     */
    public void loadSkuIds(String ids, String storeType, OnQuerySkuListener listener) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                final ResponseWrapper responseWrapper = ElvaTorApi.getSkuIds(sdkParams.getGameName(), storeType, ids);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (responseWrapper.getCode() == ErrorCode.Server.SUCCESS.code) {
                            if (listener != null) {
                                listener.result((PidResponse) responseWrapper.getObject());
                            }
                        } else {
                            if (listener != null) {
                                listener.failed(responseWrapper.getCode(), responseWrapper.getMsg());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * On success, accountInfo is replaced when the response carries an object. The channel
     * argument is echoed back to the listener in both the success and failure callbacks.
     */
    public void loginByThird(final String authToken, final String userId, final String userName, final String email, final String avatar, final int identity_type, final String channel, final String payload_token, OnLoginListener listener) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                final ResponseWrapper responseWrapper = ElvaTorApi.login(authToken, userId, userName, email, avatar, identity_type, payload_token);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (responseWrapper.getCode() == ErrorCode.Server.SUCCESS.code) {
                            if (responseWrapper.getObject() != null) {
                                accountInfo = (AccountInfo) responseWrapper.getObject();
                                if (accountInfo != null) {
                                    accountInfo.setDefaultJson(responseWrapper.getInfo());
                                }
                            }
                            if (listener != null) {
                                listener.onLoginSucceed(channel, accountInfo);
                            }
                        } else {
                            if (listener != null) {
                                listener.onLoginFailed(channel, responseWrapper.getCode(), responseWrapper.getMsg());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Follows the same store-then-check pattern as buildAccount and also reports the login type as
     * "tourist".
     */
    public void login_PGS(String google_token, boolean is_read_old, final String avatar, final String email, final String gender, final String name, final String userId) {
        pool.execute(() -> {
            final ResponseWrapper responseWrapper = ElvaTorApi.login_V2(google_token, is_read_old,
                    avatar, email, gender, name, userId);
            runOnUIThread(() -> {
                Logger.d("Received login response data");
                // Success
                if (responseWrapper.getCode() == ErrorCode.Server.SUCCESS.code) {
                    accountInfo = (AccountInfo) responseWrapper.getObject();
                }
                if (responseWrapper.getCode() != ErrorCode.Server.SUCCESS.code || accountInfo == null) {
                    notifyLoginFailed(responseWrapper.getCode(), "tourist", responseWrapper.getMsg());
                } else {
                    accountInfo.setDefaultJson(responseWrapper.getInfo());
                    notifyLoginSuccess("tourist", accountInfo);
                }
            });
        });
    }


    /**
     * Public entry points that broadcast a failure to every registered listener from the caller's
     * thread.
     */
    public void notifyLoadSkuFailed(int code, String message, String subsType) {
        notifyLoadSkuFailedListeners(code, message, subsType);
    }

    public void notifyLoadSubFailed(int code, String msg) {
        notifyLoadSubFailedListeners(code, msg);
    }


    /**
     * Sends account ID 0 when no account is held. There are four outcomes: a parsable success body
     * goes to result; a parse error sends a diagnostic and calls failed with
     * VERIFY_RESULT_INVALID; an empty success body does the same with its own event; and any other
     * code goes to failed with the server code and message.
     */
    public void orderVerify(final String cp_orderId, final String orderId, final String sku, final String purchase_token, final String receipt, final long amount_micros, final String price_currency_code, final String price, OnVerifyListener listener) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                long cpAccountId = accountInfo != null ? accountInfo.getAccount_id() : 0L;
                // Mark verification in progress so the retry timer skips its work meanwhile.
                is_retrying = true;
                final ResponseWrapper responseWrapper = ElvaTorApi.orderVerify(cpAccountId, cp_orderId, orderId, sku, purchase_token, receipt, amount_micros, price_currency_code, price);

                runOnUIThread(() -> {
                    is_retrying = false;
                    if (responseWrapper.getCode() == ErrorCode.Server.SUCCESS.code) {
                        String dataStr = (String) responseWrapper.getObject();
                        if (TextUtils.isEmpty(dataStr) == false) {
                            VerifyResponse verifyResponse;
                            try {
                                verifyResponse = ElvaTorUtil.getGson().fromJson(dataStr, VerifyResponse.class);
                                // A null listener ends the work after parsing, so result is never
                                // called on null.
                                if (listener == null) {
                                    return;
                                }
                            } catch (Throwable parseErr) {
                                reportVerifyDiagnostic("sdk_iap_verify_parse_failed", cp_orderId, orderId, parseErr.getMessage());
                                if (listener != null) {
                                    listener.failed(ErrorCode.Server.VERIFY_RESULT_INVALID.code, "verify result parse failed: " + parseErr.getMessage());
                                }
                                return;
                            }
                            listener.result(verifyResponse, dataStr, responseWrapper.getInfo());
                        } else {
                            reportVerifyDiagnostic("sdk_iap_verify_empty_result", cp_orderId, orderId, null);
                            if (listener != null) {
                                listener.failed(ErrorCode.Server.VERIFY_RESULT_INVALID.code, "verify returned 20000 with empty result");
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.failed(responseWrapper.getCode(), responseWrapper.getMsg());
                        }
                    }
                });
            }
        });
    }

    /**
     * Always posts, even when called on the main thread, so the action runs after the current
     * main-thread work rather than inline.
     */
    public void runOnUIThread(Runnable action) {
        mHandler.post(action);
    }

    public void setCp_account_id(String cp_account_id) {
        this.cp_account_id = cp_account_id;
    }

    public void setDebug(boolean debug) {
        Logger.setDebug(debug);
        isDebug = debug;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    /**
     * Delegates to ElvaTorApi, passing the config and the flag unchanged.
     */
    public void setEndpointConfig(ElvaTorEndpointConfig config, boolean useCaRsaKey) {
        ElvaTorApi.applyEndpointConfig(config, useCaRsaKey);
    }

    /**
     * Builds a config from three JSON strings and applies it only if it has at least one override;
     * otherwise it warns and keeps the current endpoints. A JSONException is logged and nothing
     * is applied.
     */
    public void setEndpointConfigFromJson(String operationJson,
                                          String openGatewayJson,
                                          String sdkGatewayJson,
                                          boolean useCaRsaKey) {
        try {
            ElvaTorEndpointConfig config = ElvaTorEndpointConfig.fromThreeJsonParams(
                    operationJson, openGatewayJson, sdkGatewayJson);
            if (config == null || !config.hasAnyOverride()) {
                Logger.w("setEndpointConfigFromJson: parse produced no API bases; requests will fail until valid JSON is supplied.");
                return;
            }
            ElvaTorApi.applyEndpointConfig(config, useCaRsaKey);
        } catch (JSONException e) {
            Logger.e("setEndpointConfigFromJson parse error: " + e.getMessage());
        }
    }

    public void setIp_address_operation(String ip_address_operation) {
        this.ip_address_operation = ip_address_operation;
    }


    /**
     * Lets callers force the flag that gates the retry timer; orderVerify and hwVerify also reset
     * it when their results arrive.
     */
    public void setIs_retrying(boolean is_retrying) {
        this.is_retrying = is_retrying;
    }

    /**
     * Ignores null and any listener already present by equals. No method here removes a listener.
     */
    public void setListener(IElvaTorListener listener) {
        synchronized (elvaTorListeners) {
            if (listener != null && !elvaTorListeners.contains(listener)) {
                elvaTorListeners.add(listener);
            }
        }
    }

    public void setNeedSecondaryPopup(boolean needSecondaryPopup) {
        this.needSecondaryPopup = needSecondaryPopup;
    }

    public void setPrivateProtocol(String privateProtocol) {
        this.privateProtocol = privateProtocol;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setServer_id(String serverId) {
        this.server_id = serverId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setSupportPgs(boolean supportPgs) {
        this.supportPgs = supportPgs;
    }

    /**
     * Stores the value in operation and forwards the same string to ElvaTorApi.setDebug.
     */
    public void setTServer(String env) {
        this.operation = env;
        ElvaTorApi.setDebug(env);
    }

    public void setUserProtocol(String userProtocol) {
        this.userProtocol = userProtocol;
    }

    public void setVKListener(VKCallBackListener listener) {
        this.vkCallBackListener = listener;
    }

    /**
     * Acts only when code is 403. obj must then be an OutServiceResponse; its notifies text is
     * joined with finish_at, which is multiplied by 1000 and formatted as UTC, so a finish_at of
     * 1,700 becomes 1,700,000 before formatting. A null obj gives an empty message. The dialog
     * needs the activity set by init.
     */
    public void showOutServiceDialog(final int code, final Object obj) {
        runOnUIThread(() -> {
            if (code == 403) {
                String message = "";
                if (obj != null) {
                    OutServiceResponse response = (OutServiceResponse) obj;
                    long timestamp = response.getFinish_at();
                    String msg = response.getNotifies();
                    String dateTime = GetUTCTimeUtil.getUTCTimeStr(1000L * timestamp);
                    message = msg + dateTime;
                }

                if (outServiceDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(message);
                    builder.setCancelable(true);
                    builder.setPositiveButton("I know", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    outServiceDialog = builder.create();
                }

                // A dialog already on screen is left as is, so repeated calls never stack dialogs.
                if (!outServiceDialog.isShowing()) {
                    outServiceDialog.setMessage(message);
                    outServiceDialog.show();
                }

            }
        });
    }


    /**
     * Runs on a java.util.Timer thread, first after 1000 ms and then every 15000 ms. Each tick
     * asks ElvaTorApi for one pending log. If the log has a non-zero ID and no verify is in
     * flight, the log is replayed on the pool and any non-sandbox result is reported to tracking.
     */
    public void startTimerVerifyOrder() {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    LogInfo logInfo = ElvaTorApi.queryLogInfo();
                    if (logInfo != null && logInfo.getLogId() != 0) {
                        // Read on the timer thread, while orderVerify sets the flag on a pool
                        // thread and clears it on the main thread.
                        if (is_retrying == false) {
                            pool.execute(() -> {
                                // A null wrapper and an empty body both end up at the null-result
                                // diagnostic.
                                ResponseWrapper responseWrapper = ElvaTorApi.backGroundTask(logInfo.getUrl(), logInfo.getLogContent(), logInfo.getOrder_id());
                                String dataStr = responseWrapper != null ? (String) responseWrapper.getObject() : null;
                                if (TextUtils.isEmpty(dataStr)) {
                                    reportRetryDiagnostic("sdk_iap_retry_null_result", logInfo.getOrder_id(), null);
                                    return;
                                }
                                VerifyResponse verifyResponse;
                                try {
                                    verifyResponse = ElvaTorUtil.getGson().fromJson(dataStr, VerifyResponse.class);
                                } catch (Throwable parseErr) {
                                    reportRetryDiagnostic("sdk_iap_retry_parse_failed", logInfo.getOrder_id(), parseErr.getMessage());
                                    return;
                                }

                                // Sandbox results are replayed but never reported as payments.
                                boolean is_sand_box = verifyResponse.isSand_box();
                                if (!is_sand_box) {
                                    long transDate = 0L;
                                    try {
                                        // A missing or non-numeric trans_date leaves the timestamp
                                        // at 0 instead of stopping the report.
                                        transDate = Long.parseLong(verifyResponse.getTrans_date());
                                    } catch (Exception ignore) {
                                    }
                                    // The stored log content is treated as the verify request
                                    // payload, so the Google order ID and the acknowledged flag
                                    // come from its receipt.
                                    String storeTransactionId = getStoreTransactionIdForVerifyEvent(verifyResponse, logInfo.getLogContent());
                                    try {
                                        ElvaTorEvent.getInstance().trackPay(activity,
                                                "" + verifyResponse.getUsd_price(),
                                                verifyResponse.getProduct_id(),
                                                verifyResponse.getProduct_id(), "", "USD", verifyResponse.getOrder_id(), storeTransactionId, transDate, "retry_timer", isReceiptAcknowledged(logInfo.getLogContent()));
                                    } catch (Throwable t) {
                                        reportRetryDiagnostic("sdk_iap_retry_report_failed", verifyResponse.getOrder_id(), "trackPay: " + t.getMessage());
                                    }

                                    // Guarded separately from trackPay, so a failure in one report
                                    // does not stop the other.
                                    try {
                                        ElvaTorEvent.getInstance().purchase("USD", verifyResponse.getProduct_id(), verifyResponse.getUsd_price(), "", verifyResponse.getTrans_date());
                                    } catch (Throwable t) {
                                        reportRetryDiagnostic("sdk_iap_retry_report_failed", verifyResponse.getOrder_id(), "purchase: " + t.getMessage());
                                    }
                                }
                            });
                        }

                    }

                } catch (Throwable throwable) {
                    // Catches everything, because an exception escaping a TimerTask would cancel
                    // the Timer and stop all future ticks.
                    throwable.printStackTrace();
                }
            }
        }, 1000, 15000);
    }

    /**
     * The channel is used as the login type in both broadcasts. On success, accountInfo is replaced
     * only when the response carries an object.
     */
    public void switchLogin(String pgsToken, String thirdToken, String payload_token, final int identity_type, String channel) {
        pool.execute(() -> {
            final ResponseWrapper responseWrapper = ElvaTorApi.switchLogin(pgsToken, thirdToken, identity_type, payload_token);
            runOnUIThread(() -> {
                if (responseWrapper.getCode() == ErrorCode.Server.SUCCESS.code) {
                    if (responseWrapper.getObject() != null) {
                        accountInfo = (AccountInfo) responseWrapper.getObject();
                        if (accountInfo != null) {
                            accountInfo.setDefaultJson(responseWrapper.getInfo());
                        }
                    }
                    notifyLoginSuccess(channel, accountInfo);
                } else {
                    notifyLoginFailed(responseWrapper.getCode(), channel, responseWrapper.getMsg());
                }
            });
        });
    }

    /**
     * Same flow as bindThird but calls the unbind endpoint; a success with an object still
     * replaces the held accountInfo.
     */
    public void unbindThird(final long cp_account_id, final String openid, final String nickname, final String email, final String avatar, final int identity_type, final String access_token, final String payload_token, final OnBindListener listener) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                final ResponseWrapper responseWrapper = ElvaTorApi.unbindThird(cp_account_id, openid, nickname, email, avatar, identity_type, access_token, payload_token);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (responseWrapper.getCode() == ErrorCode.Server.SUCCESS.code) {
                            if (responseWrapper.getObject() != null) {
                                accountInfo = (AccountInfo) responseWrapper.getObject();
                                if (accountInfo != null) {
                                    accountInfo.setDefaultJson(responseWrapper.getInfo());
                                }
                            }
                            if (listener != null) {
                                listener.onBindSuccess(accountInfo);
                            }
                        } else if (listener != null) {
                            listener.onBindFailed(responseWrapper.getCode(), responseWrapper.getMsg());
                        }
                    }
                });
            }
        });
    }

    /**
     * Same callback shape as loginByThird, but the parsed account stays in a local variable and
     * the held accountInfo is left untouched.
     */
    public void verifyAccount(final String authToken, final String userId, final String userName, final String email, final String avatar, final int identity_type, final String channel, final String payload_token, OnVerifyAccountListener listener) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                final ResponseWrapper responseWrapper = ElvaTorApi.verifyAccount(authToken, userId, userName, email, avatar, identity_type, payload_token);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (responseWrapper.getCode() == ErrorCode.Server.SUCCESS.code) {
                            AccountInfo accountInfo = null;
                            if (responseWrapper.getObject() != null) {
                                accountInfo = (AccountInfo) responseWrapper.getObject();
                                if (accountInfo != null) {
                                    accountInfo.setDefaultJson(responseWrapper.getInfo());
                                }
                            }
                            if (listener != null) {
                                listener.onLoginSucceed(channel, accountInfo);
                            }
                        } else {
                            if (listener != null) {
                                listener.onLoginFailed(channel, responseWrapper.getCode(), responseWrapper.getMsg());
                            }
                        }
                    }
                });
            }
        });
    }


    /**
     * Runs the batch on the pool without waiting and without reporting any result back to the
     * caller.
     */
    public void verifyBatchHw(List<VerifyOrderRequest> orderList) {
        pool.execute(() -> ElvaTorApi.consumeBatch(orderList));
    }
}
