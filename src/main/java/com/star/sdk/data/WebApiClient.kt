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
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject

object WebApiClient {
    // 延迟创建网络客户端
    private val client by lazy {
        Logger3.info("StarSdkWeb okHttpClient---environmentType:${EnvironmentManager.getEnvironmentType()}")
        // 构建客户端 Builder
        val builder = zk0.b()
        val loggingInterceptor = p10()
        if (SdkSettings.isDebug()) {
            loggingInterceptor.d(p10.a.BODY)
        }

        // 设置超时时间
        builder
            .c(15, TimeUnit.SECONDS)
            .k(15, TimeUnit.SECONDS)
            .o(15, TimeUnit.SECONDS)
            .a(CommonRequestInterceptor())
        // Only environment type 2 adds a ProxyInterceptor; other types add none.
        when (EnvironmentManager.getEnvironmentType()) {
            2 -> {
                builder.a(
                    ProxyInterceptor(
                        EnvironmentManager.getBaseUrl(),
                        EnvironmentManager.getProxyHost()
                    )
                )
            }
        }
        builder.a(loggingInterceptor)

        // From API 24 the SslSocketFactories values are used. Below that, only
        // HttpsURLConnection's default hostname verifier is passed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.n(
                SslSocketFactories.getSslSocketFactory(),
                SslSocketFactories.trustManager
            ).j(SslSocketFactories.getHostnameVerifier())
        } else {
            builder.j(HttpsURLConnection.getDefaultHostnameVerifier())
        }

        builder.b()
    }

    private val gson by lazy { Gson() }

    // 网络请求线程池
    private val executor = Executors.newScheduledThreadPool(3)

    // MediaType 延迟创建
    private val mediaType by lazy { eg0.d("application/json; charset=utf-8") }

    /**
     * 提交问卷活动数据
     */
    fun submitQuestionnaire(submitData: String) {
        // A parse failure is swallowed and no request is sent.
        try {
            val bean = gson.fromJson(
                submitData, QuestionnaireConfigBean::class.java
            ).apply {
                // Overrides any event_type present in submitData.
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
        val actiBean = ActivitySubmitResponseBean(bean)
        val requestBody = ou0.create(mediaType, gson.toJson(actiBean))
        val nu = nu0.a()
            .o(EnvironmentManager.getBaseUrl() + "sdk_manager/sdk_activity/submit")
            .i(requestBody)
            .b()

        // Fire-and-forget: the response and any failure are only logged.
        executor.execute {
            try {
                client.b(nu).execute().use {
                    Logger3.info("营销活动打点结果：$it")
                }
            } catch (ex: Throwable) {
                Logger3.error("响应异常：$ex", null, true)
            }
        }
    }

    fun fetchWebviewUrl(callback: (data: String?, code: Int, message: String?) -> Unit) {
        val commonReq = HashMap<String, String>()
        commonReq["module_code"] = "sdk_webview_marketing_url"
        val requestBody = ou0.create(mediaType, gson.toJson(commonReq))

        val nu = nu0.a()
            .o(EnvironmentManager.getBaseUrl() + "sdk_manager/common/conf/value")
            .i(requestBody)
            .b()

        executor.execute {
            executeCommonConfig(nu) { data, code, message ->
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
        val deviceLevelReq = DeviceLevelReqBean().init(context)
        val requestBody = ou0.create(mediaType, gson.toJson(deviceLevelReq))
        val nu = nu0.a()
            .o(EnvironmentManager.getBaseUrl() + "sdk_manager/device_level/match")
            .i(requestBody)
            .b()

        executor.execute {
            executeDeviceLevel(nu) { resultCode, resultMessage, devicesLevelCode ->
                callback.invoke(resultCode, resultMessage, devicesLevelCode)
            }
        }
    }

    /**
     * Only body code 20000 delivers data.value. Another code delivers null data with that code.
     * Any throwable delivers null, the throwable's hashCode and its message.
     */
    private fun executeCommonConfig(
        nu: nu0,
        callback: (data: String?, code: Int, message: String?) -> Unit
    ) {
        try {
            client.b(nu).execute().use {
                Logger3.info("获取问卷配置结果返回：$it")

                if (it.h()) {
                    val jsonString = it.a()?.i()

                    JSONObject(jsonString!!).let { jsonObject ->
                        val code = jsonObject.getInt("code")
                        if (code == 20000) {
                            val dataJsonObject = jsonObject.getJSONObject("data")
                            val paramsValue = dataJsonObject.getString("value")
                            callback.invoke(paramsValue, code, null)
                        } else {
                            callback.invoke(null, code, null)
                        }
                    }
                } else {
                    callback.invoke(null, it.c(), it.i())
                }
            }
        } catch (ex: Throwable) {
            Logger3.error("getCommonConfig-响应异常：${ex.stackTraceToString()}", null, true)
            callback.invoke(null, ex.hashCode(), ex.message)
        }
    }

    private fun executeDeviceLevel(
        nu: nu0,
        callback: (code: Int?, message: String?, levelCode: String?) -> Unit
    ) {
        try {
            client.b(nu).execute().use {
                Logger3.info("设备等级结果：$it")

                if (it.h()) {
                    val jsonString = it.a()?.i()
                    // An anonymous TypeToken subclass keeps the generic argument, so Gson builds
                    // DeviceLevelReposeBean inside BaseResponse.
                    val type = object : TypeToken<BaseResponse<DeviceLevelReposeBean?>>() {}.type
                    val parsed: BaseResponse<DeviceLevelReposeBean?> = gson.fromJson(jsonString, type)
                    when (val code = parsed.getCode()) {
                        20000 -> {
                            val data = parsed.getData()
                            // data may be null, so the level code can be null even on 20000.
                            val devicesLevelCode = data?.getLevel_code()

                            callback.invoke(code, null, devicesLevelCode)
                        }

                        else -> callback.invoke(code, parsed.getMessage(), null)
                    }
                } else {
                    callback.invoke(it.c(), it.i(), null)
                }
            }
        } catch (e: Exception) {
            // On an exception the callback is never invoked.
            Logger3.error("响应异常：${e.stackTraceToString()}", null, true)
        }
    }
}
