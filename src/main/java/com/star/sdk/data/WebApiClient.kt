/*
 * Sends JSON POST requests to SDK management endpoints under EnvironmentManager's base URL: a
 * marketing-activity submission, a lookup of the webview marketing URL config value, and a
 * device-level match. Each public call builds its Request on the caller's thread. It then runs the
 * blocking OkHttp call on a shared three-thread pool, so callbacks run on a pool thread. The
 * client, Gson and media type are created lazily and shared. The environment type and debug flag
 * read when the client is first built stay fixed afterwards.
 */
package com.star.sdk.data

import android.content.Context
import android.os.Build
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.elvator.sdk.web.bean.ActivitySubmitResponseBean
import com.elvator.sdk.web.bean.BaseResponse
import com.elvator.sdk.web.bean.DeviceLevelReposeBean
import com.elvator.sdk.web.bean.DeviceLevelReqBean
import com.elvator.sdk.web.bean.QuestionnaireConfigBean
import com.star.union.network.ErrorCode
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject

object WebApiClient {
    // 延迟创建网络客户端
    private val client by lazy {
        WebLogger.info("StarSdkWeb okHttpClient---environmentType:${EnvironmentManager.getEnvironmentType()}")
        // 构建客户端 Builder
        val builder = OkHttpClient.Builder()
        // Outside debug mode the logger keeps OkHttp's default level, which logs nothing.
        val loggingInterceptor = HttpLoggingInterceptor()
        if (SdkSettings.isDebug()) {
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
        }

        // 设置超时时间
        builder
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(CommonRequestInterceptor())
        // Only environment type 2 adds ProxyInterceptor with the base URL and proxy host; any
        // other type adds no proxy.
        when (EnvironmentManager.getEnvironmentType()) {
            2 -> {
                builder.addInterceptor(
                    ProxyInterceptor(
                        EnvironmentManager.getBaseUrl(),
                        EnvironmentManager.getProxyHost()
                    )
                )
            }
        }
        // Logging is added after the common and proxy interceptors, so it sees the request as they
        // leave it.
        builder.addInterceptor(loggingInterceptor)

        // From API 24 the SslUtil values are used. Below that, only
        // HttpsURLConnection's default hostname verifier is passed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.sslSocketFactory(
                SslUtil.createSocketFactory(),
                SslUtil.trustManager
            ).hostnameVerifier(SslUtil.createHostnameVerifier())
        } else {
            builder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
        }

        builder.build()
    }

    private val gson by lazy { Gson() }

    // 网络请求线程池
    private val executor = Executors.newScheduledThreadPool(3)

    // MediaType 延迟创建
    private val mediaType by lazy { "application/json; charset=utf-8".toMediaType() }

    /**
     * 提交问卷活动数据
     */
    fun submitQuestionnaire(submitData: String) {
        // The JSON text becomes a QuestionnaireConfigBean with event_type forced to 1; a parse
        // failure is caught here, so nothing is sent and no result reaches the caller.
        try {
            val bean = gson.fromJson(
                submitData, QuestionnaireConfigBean::class.java
            ).apply {
                event_type = 1
            }
            submitActivity(bean)
        } catch (e: Exception) {
        }
    }

    /**
     * 营销活动打点
     */
    private fun submitActivity(bean: QuestionnaireConfigBean) {
        // The response is only logged and then closed by use; errors are logged too, and no result
        // goes back.
        val submitBean = ActivitySubmitResponseBean(bean)
        val requestBody = RequestBody.create(mediaType, gson.toJson(submitBean))
        val request = Request.Builder()
            .url(EnvironmentManager.getBaseUrl() + "sdk_manager/sdk_activity/submit")
            .post(requestBody)
            .build()

        executor.execute {
            try {
                client.newCall(request).execute().use {
                    WebLogger.info("营销活动打点结果：$it")
                }
            } catch (ex: Throwable) {
                WebLogger.error("响应异常：$ex", null, true)
            }
        }
    }

    fun fetchWebviewUrl(callback: (data: String?, code: Int, message: String?) -> Unit) {
        val commonReq = HashMap<String, String>()
        // Only the value stored under this module code is requested; the callback gets data only
        // when the server code equals the success code.
        commonReq["module_code"] = "sdk_webview_marketing_url"
        val requestBody = RequestBody.create(mediaType, gson.toJson(commonReq))

        val request = Request.Builder()
            .url(EnvironmentManager.getBaseUrl() + "sdk_manager/common/conf/value")
            .post(requestBody)
            .build()

        executor.execute {
            executeCommonConfig(request) { data, code, message ->
                callback.invoke(data, code, message)
            }
        }
    }

    /**
     * 设备等级匹配
     */
    fun matchDeviceLevel(
        context: Context,
        callback: (code: Int?, message: String?, levelCode: String?) -> Unit
    ) {
        // init fills the request from the context on the caller's thread, before the task is
        // queued.
        val deviceLevelReq = DeviceLevelReqBean().init(context)
        val requestBody = RequestBody.create(mediaType, gson.toJson(deviceLevelReq))
        val request = Request.Builder()
            .url(EnvironmentManager.getBaseUrl() + "sdk_manager/device_level/match")
            .post(requestBody)
            .build()

        executor.execute {
            executeDeviceLevel(request) { resultCode, resultMessage, devicesLevelCode ->
                callback.invoke(resultCode, resultMessage, devicesLevelCode)
            }
        }
    }

    /**
     * Callback cases: a server success code gives (data.value, code, null); any other server code
     * gives (null, code, null); an HTTP failure gives (null, status, reason phrase); any throwable
     * gives (null, its hashCode, its message).
     */
    private fun executeCommonConfig(
        request: Request,
        callback: (data: String?, code: Int, message: String?) -> Unit
    ) {
        try {
            client.newCall(request).execute().use {
                WebLogger.info("获取问卷配置结果返回：$it")

                if (it.isSuccessful) {
                    val jsonString = it.body?.string()

                    // A missing or mistyped code, data or value key makes org.json throw, which
                    // ends in the catch below.
                    JSONObject(jsonString!!).let { jsonObject ->
                        val code = jsonObject.getInt("code")
                        if (code == ErrorCode.Server.SUCCESS.code) {
                            val dataJsonObject = jsonObject.getJSONObject("data")
                            val paramsValue = dataJsonObject.getString("value")
                            callback.invoke(paramsValue, code, null)
                        } else {
                            callback.invoke(null, code, null)
                        }
                    }
                } else {
                    callback.invoke(null, it.code, it.message)
                }
            }
        } catch (ex: Throwable) {
            WebLogger.error("getCommonConfig-响应异常：${ex.stackTraceToString()}", null, true)
            callback.invoke(null, ex.hashCode(), ex.message)
        }
    }

    private fun executeDeviceLevel(
        request: Request,
        callback: (code: Int?, message: String?, levelCode: String?) -> Unit
    ) {
        try {
            client.newCall(request).execute().use {
                WebLogger.info("设备等级结果：$it")

                if (it.isSuccessful) {
                    val jsonString = it.body?.string()
                    // The TypeToken subclass keeps the generic argument, so Gson builds the nested
                    // DeviceLevelReposeBean rather than a map.
                    val type = object : TypeToken<BaseResponse<DeviceLevelReposeBean?>>() {}.type
                    val parsed: BaseResponse<DeviceLevelReposeBean?> = gson.fromJson(jsonString, type)
                    when (val code = parsed.code) {
                        ErrorCode.Server.SUCCESS.code -> {
                            val data = parsed.data
                            // If data is absent, the callback gets the success code with a null
                            // level code.
                            val devicesLevelCode = data?.level_code

                            callback.invoke(code, null, devicesLevelCode)
                        }

                        else -> callback.invoke(code, parsed.message, null)
                    }
                } else {
                    // HTTP failure passes the status and reason phrase, whereas a non-success
                    // server code passes the server's own message.
                    callback.invoke(it.code, it.message, null)
                }
            }
        } catch (e: Exception) {
            // On an exception the callback gets the exception's hashCode and message, as for the common config.
            WebLogger.error("响应异常：${e.stackTraceToString()}", null, true)
            callback.invoke(e.hashCode(), e.message, null)
        }
    }
}
