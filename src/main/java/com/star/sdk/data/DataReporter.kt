/*
 * Sends analytics payloads and fetches remote settings over one shared OkHttp client. Uploads run
 * reportData, then reportList to serialize with Gson, then reportJson to encrypt, then
 * postEncrypted to sign, post and turn the response into a numeric code. fetchConfig and syncTime
 * send unencrypted requests. Every network call blocks on a pool thread, so callbacks run there
 * and not on the caller's thread. The lazy gson, mediaType and httpClient are shared by all
 * requests, and syncTime writes the server clock offset and IP info into StarConfig.
 */
package com.star.sdk.data

import android.annotation.SuppressLint
import android.os.Build
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.elvator.sdk.web.bean.BaseResponse as BaseResponseBean
import com.star.sdk.data.bean.DataReportBean
import com.star.sdk.data.bean.EventConfigBean
import com.star.sdk.data.bean.EventConfigResponseBean
import com.star.sdk.data.bean.SyncTimeResponseBean
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor

/**
 * 对外的功能入口
 * 1、立即上报数据
 * 2、获取远程配置
 */
@SuppressLint("BadHostnameVerifier")
object DataReporter {
    /**
     * Created on first use and shared by every request below; it serializes payloads and parses
     * all three response shapes.
     */
    private val gson by lazy {
        Gson()
    }

    /**
     * Null if the string can't be parsed; used as the content type of both POST bodies.
     */
    private val mediaType by lazy { "application/json; charset=utf-8".toMediaTypeOrNull() }

    /**
     * Built once, on the first network call, so StarConfig.logEnabled is read only at that moment
     * and later changes to it do not alter logging.
     */
    private val httpClient by lazy {
        val logInterceptor = HttpLoggingInterceptor()
        // Otherwise the interceptor keeps its default level, so bodies are logged only when
        // logging is enabled.
        if (StarConfig.logEnabled) {
            logInterceptor.level = HttpLoggingInterceptor.Level.BODY
        }
        val okHttpClientBuilder = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(RetryInterceptor())
            .addInterceptor(logInterceptor)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            okHttpClientBuilder.sslSocketFactory(
                SslUtil.createSocketFactory(),
                SslUtil.trustManager
            )
            okHttpClientBuilder.hostnameVerifier(SslUtil.createHostnameVerifier())
        } else {
            // 低版本系统上使用系统默认的主机名校验
            okHttpClientBuilder.hostnameVerifier(SslUtil.createHostnameVerifier())
        }

        okHttpClientBuilder.build()
    }

    private fun reportList(
        list: List<DataReportBean>,
        isUserProperty: Boolean,
        callback: (Int?, String?) -> Unit
    ) {
        // The list is serialized as a JSON array, so even a single event goes out as a one-element
        // array.
        val rqString = gson.toJson(list)
        reportJson(rqString, isUserProperty, callback)
    }

    /**
     * 上报数据
     */
    fun reportData(
        data: DataReportBean,
        isUserProperty: Boolean = false,
        callback: (Int?, String?) -> Unit
    ) {
        // Wraps the single bean so the server always receives the array form that reportList
        // produces.
        val list = arrayListOf<DataReportBean>().apply {
            add(data)
        }
        reportList(
            list,
            isUserProperty,
            callback
        )
    }

    /**
     * 加密并上报已序列化的数据
     */
    fun reportJson(
        rqString: String,
        isUserProperty: Boolean = false,
        callback: (Int?, String?) -> Unit
    ) {
        // The encryptor hands back ciphertext and IV together; if either is null, nothing is sent
        // and the callback gets -2 with the message string.
        CryptoUtil.encryptAesCfb(rqString) { encrypted, iv ->
            if (encrypted != null && iv != null) {
                postEncrypted(encrypted, iv, isUserProperty, callback)
            } else {
                callback.invoke(-2, "数据加密异常")
            }
        }
    }

    /**
     * 事件配置-接口返回内容泛型
     */
    class EventConfigTypeToken : TypeToken<BaseResponseBean<EventConfigResponseBean>>()

    /**
     * 上传已经生成的加密内容
     */
    private fun postEncrypted(
        encrypted: String,
        iv: String,
        isUserProperty: Boolean,
        callback: (code: Int?, t: String?) -> Unit
    ) {
        /**
         * The signature covers the ciphertext, not the plain JSON; the ciphertext goes in the
         * body, while the signature and IV travel as headers.
         */
        val sign = CryptoUtil.hmacSha256(encrypted)
        val encryptBody: RequestBody = RequestBody.create(mediaType, encrypted)
        /**
         * Events and user properties share all logic except the endpoint path appended to the base
         * URL.
         */
        var urlPath = "/sdk/collector/event"
        if (isUserProperty) {
            urlPath = "/sdk/collector/user"
        }
        DeviceInfo.logDebug("准备上报事件 encryptResult：$encrypted\nsign：$sign\nurl:$urlPath")
        val rq: Request = Request.Builder()
            .header("XH-SIGN", sign)
            .header("XH-AES-IV", iv)
            .url("${BaseUrlHolder.baseUrl}$urlPath")
            .post(encryptBody)
            .build()
        /**
         * The blocking execute call runs on a pool thread, so the callback is invoked from that
         * thread.
         */
        ThreadPools.executeOnPool {
            try {
                httpClient.newCall(rq).execute().use { response ->
                    DeviceInfo.logDebug("日志上传 响应结果：$response")
                    val resultCode = response.code
                    // The body can be read only once, and it is read here before use closes the
                    // response.
                    val bodyStr = response.body?.string()
                    DeviceInfo.logDebug("响应的bodyStr：$bodyStr")
                    // 请求成功且有内容时使用业务返回码，否则使用 HTTP 状态码
                    val appErrorValue = if (response.isSuccessful && !TextUtils.isEmpty(bodyStr)) {
                        // For example, HTTP 200 with a body gives the code field from the JSON,
                        // HTTP 500 gives 500, and a 200 with an empty body gives 200; a malformed
                        // body throws here and ends in the catch.
                        gson.fromJson(bodyStr, BaseResponseBean::class.java).code
                    } else {
                        resultCode
                    }
                    callback.invoke(appErrorValue, bodyStr)
                }
            } catch (e: Throwable) {
                DeviceInfo.logError("接口响应异常：$e")
                // Covers network failures, timeouts and parse errors; -1 keeps them apart from
                // HTTP and business codes, with the exception message as text.
                callback.invoke(-1, e.message)
            }
        }
    }

    /**
     * 获取远程事件配置，成功时回调配置规则，失败时回调 null
     */
    fun fetchConfig(callback: (List<EventConfigBean>?) -> Unit) {
        // This body is plain JSON, neither encrypted nor signed, unlike event uploads.
        val map = HashMap<String, Any>()
        map["secret_id"] = StarConfig.secretId
        map["sdk_type"] = 2
        val encryptBody: RequestBody = RequestBody.create(mediaType, gson.toJson(map))
        val rq: Request = Request.Builder()
            .url("${BaseUrlHolder.baseUrl}/system/config")
            .post(encryptBody)
            .build()
        ThreadPools.executeOnPool {
            try {
                httpClient.newCall(rq).execute().use { response ->
                    DeviceInfo.logDebug("事件配置结果返回：$response")
                    if (response.isSuccessful) {
                        val bodyStr = response.body?.string()
                        // A parse failure or missing body is treated the same as having no config,
                        // so the callback receives null rather than an exception.
                        val bodyBean: EventConfigResponseBean? = if (bodyStr != null) {
                            try {
                                gson.fromJson<BaseResponseBean<EventConfigResponseBean>>(
                                    bodyStr,
                                    EventConfigTypeToken().type
                                ).data
                            } catch (e: Exception) {
                                null
                            }
                        } else {
                            null
                        }
                        // Null if data or rules is absent; non-2xx statuses and exceptions also
                        // report null.
                        callback.invoke(bodyBean?.rules)
                    } else {
                        callback.invoke(null)
                    }
                }
            } catch (e: Throwable) {
                DeviceInfo.logError("事件配置-接口响应异常：$e")
                callback.invoke(null)
            }
        }
    }

    /**
     * 同步服务器的时间
     */
    fun syncTime(callback: () -> Unit) {
        val rq: Request = Request.Builder()
            .url("${BaseUrlHolder.baseUrl}/system/sync_time")
            .get()
            .build()
        ThreadPools.executeOnPool {
            try {
                httpClient.newCall(rq).execute().use { response ->
                    DeviceInfo.logDebug("同步服务器时间 响应结果：$response")
                    // Read before the success check, so the body is consumed on every status.
                    val bodyStr = response.body?.string()
                    if (response.isSuccessful && !TextUtils.isEmpty(bodyStr)) {
                        // Offset is local time minus server time; for example, a local 1,000,500
                        // ms and a server milli of 1,000,000 give 500. A missing milli counts as
                        // 0, which makes the offset equal to the local clock. ip_info is stored as
                        // returned.
                        gson.fromJson(bodyStr, SyncTimeResponseBean::class.java)?.let { syncTimeResponse ->
                            StarConfig.serverClockOffset =
                                System.currentTimeMillis() - (syncTimeResponse.milli ?: 0L)
                            StarConfig.ipInfo = syncTimeResponse.ip_info
                        }
                    }
                    // Called whether or not the sync succeeded, so callers can go on without a
                    // fresh offset.
                    callback()
                }
            } catch (e: Throwable) {
                DeviceInfo.logError("同步服务器时间 响应异常：$e")
                // Failures still call back, leaving the earlier offset and IP info unchanged.
                callback()
            }
        }
    }
}
