/*
 * Static HTTP layer for the SDK. Each endpoint method builds a path under one of three base-URL
 * pools (operation, open gateway, sdk gateway), serializes a request entity with Gson and signs it
 * through RSAUtil. It then sends the request synchronously through a per-pool OkHttpClient and
 * returns a ResponseWrapper whose object is re-parsed into the wanted class. The pools live in
 * shared static fields, set either by setDebug from built-in defaults or by applyEndpointConfig
 * from external overrides, and both paths drop the cached clients so the next call rebuilds them.
 * A string tag passed to post and postVerify picks both the readiness guard and the client; a null
 * or unknown tag means the operation pool. Payment verification stores the signed body in SQLite
 * before sending and deletes it on certain result codes, and backGroundTask replays such stored
 * bodies.
 */
package com.star.union.network;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.star.sdk.data.SslUtil;
import com.star.union.network.entity.request.BindInfoRequest;
import com.star.union.network.entity.request.BindOrderRequest;
import com.star.union.network.entity.request.BindThirdRequest;
import com.star.union.network.entity.request.BuildAccountRequest;
import com.star.union.network.entity.request.DeleteAccountRequest;
import com.star.union.network.entity.request.QrAuthorizerRq;
import com.star.union.network.entity.request.HwBVerifyRequest;
import com.star.union.network.entity.request.LoginRequestV2;
import com.star.union.network.entity.request.SkuIdRequest;
import com.star.union.network.entity.request.ThirdLoginRequest;
import com.star.union.network.entity.request.ThirdLoginV2Request;
import com.star.union.network.entity.request.VerifyOrderRequest;
import com.star.union.network.entity.response.AccountInfo;
import com.star.union.network.entity.response.LogInfo;
import com.star.union.network.entity.response.MDAResponse;
import com.star.union.network.entity.response.OrderInfo;
import com.star.union.network.entity.response.PidResponse;
import com.star.union.network.entity.response.ResponseWrapper;
import com.star.union.network.interceptor.RetryAndChangeUrlInterceptor;
import com.star.union.network.sqlite.SQLiteDB;
import com.star.union.network.utils.Logger;
import com.star.union.network.utils.NetUtils;
import com.star.union.network.utils.RSAUtil;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

public class ElvaTorApi {
    /**
     * Compact Gson used for request bodies and response parsing; PRETTY_GSON below is only used to
     * format log output.
     */
    private static final Gson GSON =new Gson();
    private static final Gson PRETTY_GSON =new GsonBuilder().setPrettyPrinting().create();
    /**
     * Lazily built, cached clients, one per pool. They are set to null whenever the pools change
     * so that the next getter call rebuilds them around the current URL lists.
     */
    private static OkHttpClient client = null;
    private static OkHttpClient clientOpenGateway = null;
    private static OkHttpClient clientSdkGateway = null;
    /**
     * Primary operation base. Every code path that replaces server_url also sets this to
     * server_url[0], so the two stay in step.
     */
    public static String SERVER_URL = "http://dev-platform.sample-game.example:6110/";
    public static String[] server_url = {"http://dev-platform.sample-game.example:6110/"};

    public static String SERVER_URL_OPEN_GATEWAY = "http://dev-open-gateway.sample-game.example:3520/";
    public static String SERVER_URL_SDK_GATEWAY ="http://dev-sdk-gateway.sample-game.example:53521/";
    /**
     * Tags are compared with equals against the flag argument of post, postVerify and
     * httpClientForTag; any other value, including null, selects the operation pool.
     */
    public static String openGatewayTag="openGateway";
    public static String sdkGatewayTag="sdkGateway";
    private static String[] open_gateway_urls = {"http://dev-open-gateway.sample-game.example:3520/"};
    private static String[] sdk_gateway_urls = {"http://dev-sdk-gateway.sample-game.example:53521/"};
    /**
     * Once true, setDebug only records the env and leaves the pools alone. It is reset only by
     * clearCustomEndpointOverrides.
     */
    private static volatile boolean hasCustomEndpointOverrides = false;
    /**
     * Last env passed to setDebug, kept so clearCustomEndpointOverrides can restore the matching
     * built-in defaults.
     */
    private static String currentEnv = "Beta";
    /**
     * Source of the per-request tag in firstAccount; read and incremented only inside the
     * synchronized nextFirstAccountTag.
     */
    private static int firstAccountTagCounter=0;
    private static boolean isOperationEndpointsReady() {
        return isBasePoolReady(SERVER_URL, server_url);
    }

    private static boolean isOpenGatewayEndpointsReady() {
        return isBasePoolReady(SERVER_URL_OPEN_GATEWAY, open_gateway_urls);
    }

    private static boolean isSdkGatewayEndpointsReady() {
        return isBasePoolReady(SERVER_URL_SDK_GATEWAY, sdk_gateway_urls);
    }

    /**
     * A pool counts as ready only if its primary base is non-empty and the array has at least one
     * entry. For example, the "advance" env sets server_url to {""}, so SERVER_URL is empty and
     * every operation-pool request fails here without touching the network.
     */
    private static boolean isBasePoolReady(String primaryBaseUrl, String[] baseUrlPool) {
        return !TextUtils.isEmpty(primaryBaseUrl) && baseUrlPool != null && baseUrlPool.length > 0;
    }

    /**
     * Guard before building URLs or HTTP clients.
     */
    private static <T> ResponseWrapper<T> failureIfEndpointsMissingForTag(String requestTag) {
        // Returns null when the request may proceed, otherwise a ready-made failure. Callers must
        // return the non-null result unchanged.
        if (sdkGatewayTag.equals(requestTag)) {
            if (!isSdkGatewayEndpointsReady()) {
                return missingEndpointFailure("sdk-gateway base URL not configured; cannot send request");
            }
            return null;
        }
        if (openGatewayTag.equals(requestTag)) {
            if (!isOpenGatewayEndpointsReady()) {
                return missingEndpointFailure("open-gateway base URL not configured; cannot send request");
            }
            return null;
        }
        if (!isOperationEndpointsReady()) {
            return missingEndpointFailure("operation-api base URL not configured; cannot send request");
        }
        return null;
    }

    /**
     * The code is always NETWORK_ERROR; the detail is appended to the standard message in
     * parentheses so logs and callers can tell a configuration problem from a connectivity one.
     */
    private static <T> ResponseWrapper<T> missingEndpointFailure(String detail) {
        Logger.w("ElvaTorApi: " + detail);
        ResponseWrapper<T> failure = new ResponseWrapper<>();
        ErrorCode.Server err = ErrorCode.Server.NETWORK_ERROR;
        failure.setCode(err.code);
        failure.setMsg(err.msg + " (" + detail + ")");
        return failure;
    }

    /**
     * Strips one leading slash so the path joins cleanly to a base that ends in a slash. With an
     * empty base the bare path is returned as a relative string: path "/app/bind" with base ""
     * gives "app/bind".
     */
    private static String joinBase(String baseUrl, String path) {
        if (path == null) {
            path = "";
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (TextUtils.isEmpty(baseUrl)) {
            return path;
        }
        return baseUrl + path;
    }

    public static void applyEndpointConfig(ElvaTorEndpointConfig endpointConfig, boolean useCaRsaKey) {
        // The RSA key switch runs before the empty-config check, so it takes effect even when no
        // overrides are given.
        if (useCaRsaKey) {
            RSAUtil.INSTANCE.setCARsaKey();
        }
        // An empty or null config leaves the current pools and hasCustomEndpointOverrides
        // untouched, so a previous override stays active.
        if (endpointConfig == null || !endpointConfig.hasAnyOverride()) {
            Logger.w("applyEndpointConfig: external config empty, keeping built-in default hosts.");
            return;
        }
        hasCustomEndpointOverrides = true;
        String[] mergedOperation = endpointConfig.getOperationBaseUrls();
        // Each pool is replaced only if the config supplies a non-empty array; otherwise that pool
        // keeps its current value. The first entry becomes the primary base.
        if (mergedOperation != null && mergedOperation.length > 0) {
            server_url = mergedOperation;
            SERVER_URL = mergedOperation[0];
        }
        String[] mergedOpenGateway = endpointConfig.getOpenGatewayBaseUrls();
        if (mergedOpenGateway != null && mergedOpenGateway.length > 0) {
            open_gateway_urls = mergedOpenGateway;
            SERVER_URL_OPEN_GATEWAY = mergedOpenGateway[0];
        }
        String[] mergedSdkGateway = endpointConfig.getSdkGatewayBaseUrls();
        if (mergedSdkGateway != null && mergedSdkGateway.length > 0) {
            sdk_gateway_urls = mergedSdkGateway;
            SERVER_URL_SDK_GATEWAY = mergedSdkGateway[0];
        }
        // Clients are dropped once the fields above have changed, so that no client built
        // meanwhile keeps the old pools.
        resetHttpClientInstances();
    }

    /**
     * Restores defaults for the env last recorded by setDebug, not for "Beta" unless that was the
     * last env.
     */
    public static void clearCustomEndpointOverrides() {
        hasCustomEndpointOverrides = false;
        applyBuiltInDefaultsForEnv(currentEnv);
        Logger.w("Cleared external API host overrides; restored built-in defaults. env=" + currentEnv);
    }

    private static void resetHttpClientInstances() {
        // Host pools are baked into the OkHttp interceptors; drop the cached clients so the next request
        // rebuilds them with the latest URL lists.
        ElvaTorApi.client = null;
        ElvaTorApi.clientOpenGateway = null;
        ElvaTorApi.clientSdkGateway = null;
    }

    /**
     * Env matching differs by branch: "formal" and "Release" must match exactly, "advance" matches
     * in any case, and anything else, including "Beta", falls to the dev hosts.
     */
    private static void applyBuiltInDefaultsForEnv(String env) {
        //formal
        if ("formal".equals(env)) {
            // Any Throwable while reading the IP area leaves it null, which selects the non-CN
            // operation pool.
            String ipArea = null;
            try {
                ipArea = ElvaTorSDK.getInstance().getIp_address_operation();
            } catch (Throwable ignored) {
            }
            // A "cn" IP area uses the CN operation hosts
            if ("cn".equalsIgnoreCase(ipArea)) {
                server_url = Constants.FORMAL_OPERATION_BASES_CN;
            } else {
                server_url = Constants.FORMAL_OPERATION_BASES;
            }
            open_gateway_urls = Constants.FORMAL_OPEN_GATEWAY_BASES;
            sdk_gateway_urls = Constants.FORMAL_SDK_GATEWAY_BASES;
        }
        //Release
        else if ("Release".equals(env)) {
            server_url = new String[]{"https://test-platform.sample-game.example/"};
            open_gateway_urls = new String[]{"https://test-open-gateway.sample-game.example/"};
            sdk_gateway_urls = new String[]{"https://test-sdk-gateway.sample-game.example/"};
        }
        else if("advance".equalsIgnoreCase(env)){
            // Empty operation and sdk-gateway bases make those pools not ready, so only
            // open-gateway calls can be sent in this env.
            server_url = new String[]{""};
            open_gateway_urls = new String[]{"https://test-open-gateway.sample-game.example/"};
            sdk_gateway_urls = new String[]{""};
        }
        // Beta / other
        else {
            server_url = new String[]{"http://dev-platform.sample-game.example:6110/"};
            open_gateway_urls = new String[]{"http://dev-open-gateway.sample-game.example:3520/"};
            sdk_gateway_urls = new String[]{"http://dev-sdk-gateway.sample-game.example:53521/"};
        }
        // Primaries are taken from index 0, so every pool assigned above must have at least one
        // element.
        SERVER_URL = server_url[0];
        SERVER_URL_OPEN_GATEWAY = open_gateway_urls[0];
        SERVER_URL_SDK_GATEWAY = sdk_gateway_urls[0];
        resetHttpClientInstances();
    }

    public static void setDebug(String env) {
        // A null or empty env is treated as "Beta".
        if (TextUtils.isEmpty(env)) {
            env = "Beta";
        }
        // The env is recorded even when overrides block the switch, so
        // clearCustomEndpointOverrides later applies it.
        currentEnv = env;
        // Custom endpoint overrides stay active across env switches.
        if (hasCustomEndpointOverrides) {
            Logger.d("setDebug ignored endpoint switch because custom endpoints are active. env=" + env);
            return;
        }
        applyBuiltInDefaultsForEnv(env);
    }

    static LogInfo queryLogInfo() {
        return SQLiteDB.getInstance(ElvaTorSDK.getInstance().getApplication()).selectLogs(1);
    }

    /**
     * Sent on the sdk-gateway pool. Only sku and purchaseToken carry data; the other request fields
     * are zero or empty.
     */
    static ResponseWrapper<String> coinsVerify(String sku, String purchaseToken) {
        Type type = new TypeToken<ResponseWrapper<String>>() {
        }.getType();
        return post(sdkGatewayUrl("app/payment/catappult/verify"), VerifyOrderRequest.create(0L, "", "", sku, purchaseToken, "", 0L, "", ""), String.class, type,sdkGatewayTag);
    }

    /**
     * Sends the whole list in one request on the sdk-gateway pool.
     */
    static ResponseWrapper<Object> consumeBatch(List<VerifyOrderRequest> verifyOrderRequests) {
        Type type = new TypeToken<ResponseWrapper<Object>>() {
        }.getType();
        return post(sdkGatewayUrl("app/payment/huawei/consume"), HwBVerifyRequest.create(verifyOrderRequests), Object.class, type,sdkGatewayTag);
    }

    /*
     * Delete a local order record by order id, or by log content when the order id is empty.
     */
    static void deleteOrderInfo(String orderId, String logContent) {
        // The order id wins when non-empty; the log-content match is the fallback. backGroundTask
        // and postVerify pass the order id first and the signed body second.
        SQLiteDB instance = SQLiteDB.getInstance(ElvaTorSDK.getInstance().getApplication());
        if (!TextUtils.isEmpty(orderId)) {
            instance.deleteByOrderId(orderId);
        } else {
            instance.deleteByLogContent(logContent);
        }
    }



//    Used to retry local orders in the background
    static <T> ResponseWrapper<T> backGroundTask(String url, String body,String orderId) {
        ElvaTorSDK.getInstance().setIs_retrying(true);
        ResponseWrapper<T> responseWrapper = new ResponseWrapper<>();

        // When the operation pool is not ready the returned wrapper has no code or message set,
        // unlike the offline case below, which reports NETWORK_ERROR.
        if (!isOperationEndpointsReady()) {
            Logger.w("ElvaTorApi: operation-api base URL not configured; background order retry skipped");
            ElvaTorSDK.getInstance().setIs_retrying(false);
            return responseWrapper;
        }
        if (!NetUtils.isNetworkConnected(ElvaTorSDK.getInstance().getApplication())) {
            ErrorCode.Server err = ErrorCode.Server.NETWORK_ERROR;
            responseWrapper.setCode(err.code);
            responseWrapper.setMsg(err.msg);
            ElvaTorSDK.getInstance().setIs_retrying(false);
            return responseWrapper;
        }
        Logger.i("back task request: url:" + url + ", body:" + body);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);
        Request request = BuildRequest.getRequest(url, requestBody);
        // Always the operation client, whatever host the url points at.
        OkHttpClient httpClient = getHttpClient();
        try {
            Response response = httpClient.newCall(request).execute();
            if (response.code() == 200) {
                ElvaTorSDK.getInstance().setIs_retrying(false);
                String result = response.body().string();
                if (!TextUtils.isEmpty(result)) {
                    Type type = new TypeToken<ResponseWrapper<String>>() {
                    }.getType();
                    // Parsed with the ResponseWrapper<String> type whatever T is; info keeps the
                    // raw body for callers.
                    ResponseWrapper<T> parsed = GSON.fromJson(result, type);
                    parsed.setInfo(result);
                    // Codes 20000, 90007, 90006 and 90020 remove the stored record, the same set
                    // postVerify uses. Any other code keeps it for a later retry.
                    if (parsed.getCode() == ErrorCode.Server.SUCCESS.code || parsed.getCode() == 90007
                            || parsed.getCode() == 90006
                            || parsed.getCode() == 90020) {
                        deleteOrderInfo(orderId, body);
                    }
                    Logger.d("response: url:" + url + ", body:" + PRETTY_GSON.toJson(parsed));
                    return parsed;
                }
            } else {
                response.close();
                ElvaTorSDK.getInstance().setIs_retrying(false);
            }
        } catch (Throwable e) {
            Logger.e("Request failed", e);
            ElvaTorSDK.getInstance().setIs_retrying(false);
        }
        // Reached on a non-200 status, an empty body or an exception, returning the wrapper with
        // no code set.
        return responseWrapper;
    }

    /**
     * Register/auto login to user
     */
    static ResponseWrapper<AccountInfo> buildAccount(boolean isRegister) {
        // isRegister selects the "cover" path; otherwise the plain account path is used. Both go
        // through firstAccount on the operation pool.
        String requestUrl = operationUrl((isRegister ? "app/account/cover" : "app/account"));
        return firstAccount(requestUrl, BuildAccountRequest.create(), AccountInfo.class);
    }

    static ResponseWrapper<MDAResponse> getMDAInfo() {
        Type type = new TypeToken<ResponseWrapper<MDAResponse>>() {
        }.getType();
        // Tagged so both the readiness guard and the client use the open-gateway pool. Without the
        // tag, the URL built from the gateway base would be checked against and sent through the
        // operation pool.
        return post(openGatewayUrl("sdk_manager/dma/popup"), BuildAccountRequest.create(), MDAResponse.class, type,openGatewayTag);
    }

    /**
     * Unbind third-party account
     */
    static ResponseWrapper<AccountInfo> unbindThird(long accountId, String userId, String userName, String email, String avatar, int identityType, String authToken, String payloadToken) {
        // Same path as bindThirdAccount but sent with PUT, which has no tag and always uses the
        // operation client.
        return put(operationUrl("app/bind"), BindThirdRequest.create(accountId, userId, userName, email, avatar, identityType, authToken, payloadToken), AccountInfo.class);
    }

    /**
     * Authorise a scanned login QR code
     */
    static ResponseWrapper<String> qrAuthorizer(QrAuthorizerRq request) {
        Type type = new TypeToken<ResponseWrapper<String>>() {
        }.getType();
        return post(operationUrl("app/account/qr/authorize"), request, String.class, type);
    }

    /**
     * Delete account
     */
    static ResponseWrapper<String> deleteAccount() {
        Type type = new TypeToken<ResponseWrapper<String>>() {
        }.getType();
        // DELETE with a signed JSON body on the operation pool.
        return delete(operationUrl("app/account"), DeleteAccountRequest.create(), String.class, type);
    }

    /**
     * get skuIds
     */
    static ResponseWrapper<PidResponse> getSkuIds(int gameId, String storeType, String cpProductIds) {
        Type type = new TypeToken<ResponseWrapper<PidResponse>>() {
        }.getType();
        return post(operationUrl("app/payment/product/cp"),
                SkuIdRequest.create(gameId, storeType, cpProductIds), PidResponse.class, type);
    }

    static ResponseWrapper<AccountInfo> loadBindInfo(long uid) {
        Type type = new TypeToken<ResponseWrapper<AccountInfo>>() {
        }.getType();
        return post(operationUrl("app/account/info"), BindInfoRequest.create(uid), AccountInfo.class, type);
    }

    static ResponseWrapper<String> orderVerify(long accountId, String cpOrderId, String orderId, String sku, String purchaseToken,
                                               String receipt, long amountMicros, String priceCurrencyCode, String price) {
        // needCache is true, so the signed body is stored under orderId before sending and stays
        // stored unless the server answers with one of the deleting codes.
        return postVerify(operationUrl("app/payment/verify"),
                VerifyOrderRequest.create(accountId, cpOrderId, orderId, sku, purchaseToken, receipt, amountMicros, priceCurrencyCode, price),
                String.class, orderId, true);
    }

    static ResponseWrapper<String> orderVerifyByHw(String subscriptionId, long accountId, String cpOrderId, String orderId, String sku,
                                                   String purchaseToken, String receipt) {
        // Stored under orderId, and sent on the sdk-gateway pool.
        return postVerify(sdkGatewayUrl("app/payment/huawei/verify"),
                VerifyOrderRequest.create(subscriptionId, accountId, cpOrderId, orderId, sku, purchaseToken, receipt),
                String.class, orderId, true,sdkGatewayTag);
    }
//Channel account login
    static ResponseWrapper<AccountInfo> verifyAccount(String authToken, String userId, String userName, String email, String avatar, int identityType, String payloadToken) {
        Type type = new TypeToken<ResponseWrapper<AccountInfo>>() {
        }.getType();
        String url = operationUrl("app/account/channel/account");
        ThirdLoginRequest request = ThirdLoginRequest.create(authToken, userId, userName, email, avatar, identityType, payloadToken);
        return post(url, request, AccountInfo.class, type);
    }

//Switch account
    static ResponseWrapper<AccountInfo> switchLogin(String pgsToken, String thirdToken, int identityType, String payloadToken) {
        Type type = new TypeToken<ResponseWrapper<AccountInfo>>() {
        }.getType();
        // Tagged for the sdk-gateway pool, matching the base the URL was built from.
        return post(sdkGatewayUrl("app/account/mapping/channel"),
                ThirdLoginV2Request.create(pgsToken, thirdToken, identityType, payloadToken),
                AccountInfo.class, type,sdkGatewayTag);
    }
//Channel login
    static ResponseWrapper<AccountInfo> login(String authToken, String userId, String userName, String email, String avatar, int identityType, String payloadToken) {
        Type type = new TypeToken<ResponseWrapper<AccountInfo>>() {
        }.getType();
        return post(operationUrl("app/account/channel"),
                ThirdLoginRequest.create(authToken, userId, userName, email, avatar, identityType, payloadToken),
                AccountInfo.class, type);
    }
//Channel login V2
    static ResponseWrapper<AccountInfo> login_V2(String authToken, boolean isRegister, String avatar, String email, String gender,
                                                 String name, String userId) {
        Type type = new TypeToken<ResponseWrapper<AccountInfo>>() {
        }.getType();
        // isRegister selects the mapping "cover" path over the mapping login path, both under the
        // sdk-gateway base.
        String requestUrl = sdkGatewayUrl((isRegister ? "app/account/mapping/cover" : "app/account/mapping/login"));
        return post(requestUrl, LoginRequestV2.create(authToken, avatar, email, gender, name, userId),
                AccountInfo.class, type,sdkGatewayTag);
    }

    //Bind third-party platform
    static ResponseWrapper<AccountInfo> bindThirdAccount(long accountId, String userId, String userName, String email, String avatar, int identityType, String authToken, String payloadToken) {
        Type type = new TypeToken<ResponseWrapper<AccountInfo>>() {
        }.getType();
        return post(operationUrl("app/bind"), BindThirdRequest.create(accountId, userId, userName, email, avatar, identityType, authToken, payloadToken), AccountInfo.class, type);
    }

    //order number
    static ResponseWrapper<OrderInfo> buildOrderNum(long accountId, String cpOrderId, String serverId, String roleId, String productId, int payType, String channel, String price, long priceAmountMicros, String priceCurrencyCode) {
        Type type = new TypeToken<ResponseWrapper<OrderInfo>>() {
        }.getType();
        String requestUrl = operationUrl("app/payment/inapp");
        BindOrderRequest request = BindOrderRequest.create(accountId, cpOrderId, serverId, roleId, productId, payType, channel, price, priceAmountMicros, priceCurrencyCode);
        return post(requestUrl, request, OrderInfo.class, type);
    }


    /**
     * first account info
     */
    private static <T> ResponseWrapper<T> firstAccount(String url, Object requestData, Class<T> clazz) {
        // Starts as a NETWORK_ERROR result carrying the URL, so every path that does not return a
        // parsed body (offline, non-200, empty body, exception) reports that failure.
        ResponseWrapper<T> responseWrapper = new ResponseWrapper<>();
        ErrorCode.Server err = ErrorCode.Server.NETWORK_ERROR;

        responseWrapper.setCode(err.code);
        responseWrapper.setMsg(err.msg);
        responseWrapper.setServerUrl(url);
        responseWrapper.setObject(null);
        try {
            // A null tag checks the operation pool, matching the getHttpClient client used below.
            ResponseWrapper<T> endpointMissing = failureIfEndpointsMissingForTag(null);
            if (endpointMissing != null) {
                endpointMissing.setServerUrl(url);
                return endpointMissing;
            }
            if (NetUtils.isNetworkConnected(ElvaTorSDK.getInstance().getApplication())) {
                String bodyJson = GSON.toJson(requestData);
                bodyJson = RSAUtil.buildSign(bodyJson);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyJson);
                Logger.d("request: url:" + url + ", body:" + bodyJson);
                // Each call gets a distinct tag "i:" plus a counter value: first call "i:0",
                // second "i:1".
                Request request = BuildRequest.getRequest(url, requestBody,"i:" +(nextFirstAccountTag()));
                Response response = getHttpClient().newCall(request).execute();
                if (response.code() == 200) {
                    String result = response.body().string();
                    if (!TextUtils.isEmpty(result)) {
                        // Parsed with the AccountInfo wrapper type; decryptAndSetObject then
                        // converts the object to clazz and sets info and serverUrl.
                        Type type = new TypeToken<ResponseWrapper<AccountInfo>>() {
                        }.getType();
                        ResponseWrapper<T> parsed = GSON.fromJson(result, type);
                        decryptAndSetObject(parsed, clazz, result, url);
                        // The parsed code and object are handed to the SDK before returning, on
                        // every successful parse.
                        ElvaTorSDK.getInstance().showOutServiceDialog(parsed.getCode(), parsed.getObject());
                        Logger.d("response: url:" + url + ", body:" + PRETTY_GSON.toJson(parsed));
                        return parsed;
                    }
                }
                response.close();
            }
        } catch (Throwable e) {
            Logger.e("Request failed", e);
        }
        return responseWrapper;
    }
    /**
     * Returns the current value, then increments it. Synchronized on the class so concurrent calls
     * never share a tag; past Integer.MAX_VALUE the int wraps to negative values.
     */
    synchronized private static int nextFirstAccountTag(){
        return  firstAccountTagCounter++;
    }

    /**
     * Plain GET with no body and no signing, guarded only by the operation pool and sent on the
     * operation client. The response headers are copied into a JSONObject that nothing reads.
     */
    private static <T> ResponseWrapper<T> get(String url, Class<T> clazz, Type type) {
        Logger.d("request Url:" + url);
        ResponseWrapper<T> responseWrapper = new ResponseWrapper<>();
        if (!isOperationEndpointsReady()) {
            return missingEndpointFailure("operation-api base URL not configured; cannot send request");
        }
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            Response response = getHttpClient().newCall(request).execute();
            if (response.code() == 200) {
                String result = response.body().string();
                Headers respHeaders = response.headers();
                JSONObject headers = new JSONObject();
                for (int i = 0; i < respHeaders.size(); i++) {
                    String name = respHeaders.name(i);
                    String value = respHeaders.value(i);
                    headers.put(name, value);
                }
                Logger.d("body:" + result);
                if (!TextUtils.isEmpty(result)) {
                    // The wrapper is replaced by the parsed one; with a 200 but empty body the
                    // fresh wrapper is returned with no code set.
                    responseWrapper = GSON.fromJson(result, type);
                    decryptAndSetObject(responseWrapper, clazz, result, null);
                    Logger.d("response: url:" + url + ", body:" + PRETTY_GSON.toJson(responseWrapper));
                }
            } else {
                response.close();
                Logger.d("response code:" + response.code());
                ErrorCode.Server err = ErrorCode.Server.NETWORK_ERROR;
                responseWrapper.setCode(err.code);
                responseWrapper.setMsg(err.msg);
            }
        } catch (Throwable e) {
            Logger.d("Exception: " + e.getMessage());
            Logger.e("Request failed", e);
            ErrorCode.Server err = ErrorCode.Server.NETWORK_ERROR;
            responseWrapper.setCode(err.code);
            responseWrapper.setMsg(err.msg);
        }
        return responseWrapper;
    }

    private static <T> ResponseWrapper<T> delete(String url, Object requestData, Class<T> clazz, Type type) {
        return delete(url, requestData, clazz, type, null);
    }

    /**
     * flag only reaches BuildRequest.getDeleteRequest; the guard and the client are always the
     * operation pool.
     */
    private static <T> ResponseWrapper<T> delete(String url, Object requestData, Class<T> clazz, Type type, String flag) {
        ResponseWrapper<T> responseWrapper = new ResponseWrapper<>();
        if (!isOperationEndpointsReady()) {
            return missingEndpointFailure("operation-api base URL not configured; cannot send request");
        }
        if (!NetUtils.isNetworkConnected(ElvaTorSDK.getInstance().getApplication())) {
            ErrorCode.Server err = ErrorCode.Server.NETWORK_ERROR;
            responseWrapper.setCode(err.code);
            responseWrapper.setMsg(err.msg);
            return responseWrapper;
        }
        String bodyJson = GSON.toJson(requestData);
        bodyJson = RSAUtil.buildSign(bodyJson);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyJson);
        Logger.d("request: url:" + url + ", body:" + bodyJson);
        Request request = BuildRequest.getDeleteRequest(url, requestBody, flag);
        OkHttpClient httpClient = getHttpClient();
        try {
            Response response = httpClient.newCall(request).execute();
            if (response.code() == 200) {
                String result = response.body().string();
                if (!TextUtils.isEmpty(result)) {
                    responseWrapper = GSON.fromJson(result, type);
                    decryptAndSetObject(responseWrapper, clazz, result, null);
                    Logger.d("response: url:" + url + ", body:" + PRETTY_GSON.toJson(responseWrapper));
                }
            } else {
                response.close();
                ErrorCode.Server err = ErrorCode.Server.NETWORK_ERROR;
                responseWrapper.setCode(err.code);
                responseWrapper.setMsg(err.msg);
            }
        } catch (Throwable e) {
            Logger.e("Request failed", e);
            ErrorCode.Server err = ErrorCode.Server.NETWORK_ERROR;
            responseWrapper.setCode(err.code);
            responseWrapper.setMsg(err.msg);
        }
        return responseWrapper;
    }

    private static <T> ResponseWrapper<T> post(String url, Object requestData, Class<T> clazz, Type type) {
        return post(url, requestData, clazz, type, null);
    }

    /**
     * Steps run in a fixed order: endpoint guard by tag, connectivity check, serialize and sign,
     * build the request, pick the client by the same tag, then execute. Errors never escape; they
     * become a NETWORK_ERROR wrapper.
     */
    private static <T> ResponseWrapper<T> post(String url, Object requestData, Class<T> clazz, Type type, String flag) {
        ResponseWrapper<T> endpointMissing = failureIfEndpointsMissingForTag(flag);
        if (endpointMissing != null) {
            return endpointMissing;
        }
        ResponseWrapper<T> responseWrapper = new ResponseWrapper<>();
        if (!NetUtils.isNetworkConnected(ElvaTorSDK.getInstance().getApplication())) {
            Logger.d("Network diagnostic failed.");

            ErrorCode.Server err = ErrorCode.Server.NETWORK_ERROR;
            responseWrapper.setCode(err.code);
            responseWrapper.setMsg(err.msg);
            return responseWrapper;
        }
        String bodyJson = GSON.toJson(requestData);
        bodyJson = RSAUtil.buildSign(bodyJson);
        Request request = null;
        // The tag goes both to the request builder and to httpClientForTag below, so one flag
        // keeps the URL, guard and client on the same pool.
        request = BuildRequest.getRequest(url, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyJson), flag);
        OkHttpClient httpClient = httpClientForTag(flag);
        Logger.d("request: url:" + url + ", body:" + bodyJson);
        try {
            Response response = httpClient.newCall(request).execute();
            Logger.d("request: url:" + url + ", http request code:" + response.code());
            if (response.code() == 200) {
                String result = response.body().string();
                if (!TextUtils.isEmpty(result)) {
                    // Non-JSON or mismatched bodies throw here and end up in the catch below as a
                    // NETWORK_ERROR.
                    responseWrapper = GSON.fromJson(result, type);
                    decryptAndSetObject(responseWrapper, clazz, result, null);
                    Logger.d("response: url:" + url + ", body:" + PRETTY_GSON.toJson(responseWrapper));
                }
            } else {
                response.close();

                ErrorCode.Server err = ErrorCode.Server.NETWORK_ERROR;
                responseWrapper.setCode(err.code);
                responseWrapper.setMsg(err.msg);
            }
        } catch (Throwable e) {
            Logger.e(e.getMessage()+","+e.getLocalizedMessage());
            Logger.e("Request failed", e);
            ErrorCode.Server err = ErrorCode.Server.NETWORK_ERROR;
            responseWrapper.setCode(err.code);
            // Here the exception message is appended to the standard text, for example the
            // standard message followed by a comma and the exception's message.
            responseWrapper.setMsg(err.msg+","+e.getMessage());
        }
        return responseWrapper;
    }

    /**
     * Stores the signed body with the current time in seconds since the epoch. Synchronized so
     * concurrent verifications write records one at a time.
     */
    private static synchronized void saveOrderInfoToDB(String url, String requestBody, String id) {
        SQLiteDB.getInstance(ElvaTorSDK.getInstance().getApplication()).saveLog(System.currentTimeMillis() / 1000, id, url, requestBody);
    }

    private static <T> ResponseWrapper<T> postVerify(String url, Object requestData, Class<T> clazz, String id, boolean needCache) {
        return postVerify(url, requestData, clazz, id, needCache, null);
    }

    /**
     * Same flow as post, except that the signed body is cached first and successful codes delete
     * the cache. Non-200 and exception paths put the HTTP status or exception message in msg.
     */
    private static <T> ResponseWrapper<T> postVerify(String url, Object requestData, Class<T> clazz, String id, boolean needCache, String flag) {
        ResponseWrapper<T> endpointMissing = failureIfEndpointsMissingForTag(flag);
        if (endpointMissing != null) {
            return endpointMissing;
        }
        String bodyJson = GSON.toJson(requestData);
        bodyJson = RSAUtil.buildSign(bodyJson);
        // The record is saved before the connectivity check, so a verification attempted offline
        // still leaves a record for backGroundTask to replay.
        if (needCache) {
            saveOrderInfoToDB(url, bodyJson, id);
        }

        ResponseWrapper<T> responseWrapper = new ResponseWrapper<>();
        if (!NetUtils.isNetworkConnected(ElvaTorSDK.getInstance().getApplication())) {
            ErrorCode.Server err = ErrorCode.Server.NETWORK_ERROR;
            responseWrapper.setCode(err.code);
            responseWrapper.setMsg(err.msg);
            return responseWrapper;
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyJson);
        Logger.d("request: url:" + url + ", body:" + bodyJson);
        Request request = BuildRequest.getRequest(url, requestBody,flag);
        OkHttpClient httpClient = httpClientForTag(flag);
        try {
            Response response = httpClient.newCall(request).execute();
            if (response.code() == 200) {
                String result = response.body().string();
                if (!TextUtils.isEmpty(result)) {
                    Type type = new TypeToken<ResponseWrapper<String>>() {
                    }.getType();
                    // Always parsed as a String-object wrapper, then converted to clazz by
                    // decryptAndSetObject.
                    responseWrapper = GSON.fromJson(result, type);
                    decryptAndSetObject(responseWrapper, clazz, result, null);

                    Logger.d("response: url:" + url + ", body:" + PRETTY_GSON.toJson(responseWrapper));
                    // For result codes 20000, 90007, 90006 and 90020 the local order record is deleted
                    if (responseWrapper.getCode() == ErrorCode.Server.SUCCESS.code || responseWrapper.getCode() == 90007
                            || responseWrapper.getCode() == 90006
                            || responseWrapper.getCode() == 90020) {
                        // Deletes by id when non-empty, otherwise by the exact signed body stored
                        // at the start of this call.
                        deleteOrderInfo(id, bodyJson);
                    }
                }
            } else {
                response.close();

                ErrorCode.Server err = ErrorCode.Server.NETWORK_ERROR;
                responseWrapper.setCode(err.code);
                // Unlike post, msg carries the HTTP status instead of the standard error text.
                responseWrapper.setMsg("http response code:" + response.code());
                Logger.d("Order verify exception: http response code: " + response.code());
                responseWrapper.setObject(null);
            }
        } catch (Throwable e) {
            Logger.e("Request failed", e);
            ErrorCode.Server err = ErrorCode.Server.NETWORK_ERROR;
            responseWrapper.setCode(err.code);
            responseWrapper.setMsg(e.getMessage());
            Logger.d("Order verify exception: " + e.getMessage());
            responseWrapper.setObject(null);
        }
        return responseWrapper;
    }

    private static <T> ResponseWrapper<T> put(String url, Object requestData, Class<T> clazz) {
        return put(url, requestData, clazz, null);
    }

    /**
     * Like delete, flag only reaches the request builder; the guard and the client are the
     * operation pool.
     */
    private static <T> ResponseWrapper<T> put(String url, Object requestData, Class<T> clazz, String flag) {
        ResponseWrapper<T> responseWrapper = new ResponseWrapper<>();
        if (!isOperationEndpointsReady()) {
            return missingEndpointFailure("operation-api base URL not configured; cannot send request");
        }
        if (!NetUtils.isNetworkConnected(ElvaTorSDK.getInstance().getApplication())) {
            ErrorCode.Server err = ErrorCode.Server.NETWORK_ERROR;
            responseWrapper.setCode(err.code);
            responseWrapper.setMsg(err.msg);
            return responseWrapper;
        }
        // The unsigned request is logged in full before serialization and signing.
        Logger.i("request: url:" + url + ", body:" + PRETTY_GSON.toJson(requestData));
        String bodyJson = "";
        // A serialization exception is reported as ENCRYPT_ERROR rather than NETWORK_ERROR, and
        // nothing is sent.
        try {
            bodyJson = GSON.toJson(requestData);
        } catch (Exception e) {
            Logger.e("Request failed", e);
            ErrorCode.Server err = ErrorCode.Server.ENCRYPT_ERROR;
            responseWrapper.setCode(err.code);
            responseWrapper.setMsg(err.msg);

            return responseWrapper;
        }

        bodyJson = RSAUtil.buildSign(bodyJson);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyJson);
        Request request = BuildRequest.getPutRequest(url, requestBody, flag);
        OkHttpClient httpClient = getHttpClient();
        try {
            Response response = httpClient.newCall(request).execute();
            if (response.code() == 200) {
                String result = response.body().string();
                if (!TextUtils.isEmpty(result)) {

                    // Parsed as an AccountInfo wrapper whatever clazz is.
                    Type type = new TypeToken<ResponseWrapper<AccountInfo>>() {
                    }.getType();
                    responseWrapper = GSON.fromJson(result, type);
                    decryptAndSetObject(responseWrapper, clazz, result, null);

                    Logger.d("response: url:" + url + ", body:" + PRETTY_GSON.toJson(responseWrapper));
                }
            } else {
                response.close();
                ErrorCode.Server err = ErrorCode.Server.NETWORK_ERROR;
                responseWrapper.setCode(err.code);
                responseWrapper.setMsg(err.msg);
                responseWrapper.setObject(null);
            }
        } catch (Throwable e) {
            Logger.e("Request failed", e);
            ErrorCode.Server err = ErrorCode.Server.NETWORK_ERROR;
            responseWrapper.setCode(err.code);
            responseWrapper.setMsg(err.msg);
            responseWrapper.setObject(null);
        }
        return responseWrapper;
    }

    /**
     * Synchronized so two threads can't build two clients for the same pool. It rebuilds only
     * after resetHttpClientInstances has cleared the field.
     */
    private static synchronized OkHttpClient getHttpClient() {
        if (client != null) {
            return client;
        }
        client = buildOkHttpClient(SERVER_URL, server_url);
        return client;
    }

    private static synchronized OkHttpClient getHttpClientOpenGateway() {
        if (clientOpenGateway != null) {
            return clientOpenGateway;
        }
        clientOpenGateway = buildOkHttpClient(SERVER_URL_OPEN_GATEWAY, open_gateway_urls);
        return clientOpenGateway;
    }

    private static synchronized OkHttpClient getHttpClientSdkGateway() {
        if (clientSdkGateway != null) {
            return clientSdkGateway;
        }
        clientSdkGateway = buildOkHttpClient(SERVER_URL_SDK_GATEWAY, sdk_gateway_urls);
        return clientSdkGateway;
    }

    /**
     * A null flag, as passed by the short post and postVerify overloads, selects the operation
     * client.
     */
    private static OkHttpClient httpClientForTag(String flag) {
        if (openGatewayTag.equals(flag)) {
            return getHttpClientOpenGateway();
        }
        if (sdkGatewayTag.equals(flag)) {
            return getHttpClientSdkGateway();
        }
        return getHttpClient();
    }

    /**
     * A null or empty pool falls back to the primary base alone, or to {""} when that is empty
     * too, so the retry interceptor always gets at least one entry.
     */
    private static OkHttpClient buildOkHttpClient(String primaryBase, String[] baseUrlPool) {
        String[] pool = baseUrlPool;
        if (pool == null || pool.length == 0) {
            pool = TextUtils.isEmpty(primaryBase) ? new String[]{""} : new String[]{primaryBase};
        }
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        RetryAndChangeUrlInterceptor retryInterceptor = new RetryAndChangeUrlInterceptor(primaryBase, pool);
        // Interceptors run in the order added, so logging sees each call before the retry
        // interceptor. All three timeouts are 15 seconds per client.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(retryInterceptor)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS);
        // API 24 and above use the SDK's own socket factory, trust manager and hostname verifier.
        if (Build.VERSION.SDK_INT >= 24) {
            builder.sslSocketFactory(SslUtil.createSocketFactory(), SslUtil.trustManager)
                    .hostnameVerifier(SslUtil.createHostnameVerifier());
        }
        // Below API 24 OkHttp's default hostname verification is used.
        return builder.build();
    }

    private static String operationUrl(String path) {
        return pathUnderBase(SERVER_URL, path);
    }

    private static String openGatewayUrl(String path) {
        return pathUnderBase(SERVER_URL_OPEN_GATEWAY, path);
    }

    private static String sdkGatewayUrl(String path) {
        return pathUnderBase(SERVER_URL_SDK_GATEWAY, path);
    }

    /**
     * Strips one leading slash here and joinBase strips another, so "//app" ends up as "app" under
     * the base.
     */
    private static String pathUnderBase(String baseUrl, String path) {
        if (path == null) {
            path = "";
        }
        String p = path.startsWith("/") ? path.substring(1) : path;
        return joinBase(baseUrl, p);
    }

    /*
     * Re-parse the response object into clazz and set info and server url on the ResponseWrapper.
     */
    private static <T> void decryptAndSetObject(ResponseWrapper<T> t, Class<T> clazz, String result, String serverUrl) {
        // Nothing happens when the wrapper or its object is null, so info and serverUrl are then
        // left unset too.
        if (t != null && t.getObject() != null) {
            Object obj = t.getObject();
            // Round-trips the object Gson produced for the parse type through JSON into clazz, so
            // callers get a clazz instance even when the parse type had another object type.
            String json = GSON.toJson(obj);
            if (clazz != null) {
                obj = GSON.fromJson(json, clazz);
                t.setObject((T) obj);
                t.setInfo(result);
                // A null serverUrl keeps whatever URL the wrapper already carries; only
                // firstAccount passes one.
                if (serverUrl != null) {
                    t.setServerUrl(serverUrl);
                }
            }
        }
    }
}
