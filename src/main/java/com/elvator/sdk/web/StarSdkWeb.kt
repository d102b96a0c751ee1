/*
 * A singleton entry point that loads the client config, pushes environment, keys, game id and
 * language into the shared SDK settings, and opens StarWebActivity. The context-based init loads
 * ClientConfigStore when needed and reads the environment name and keys from it. It then hands
 * them to the String overload, which maps the name to a number and calls the Int overload. Only
 * the Int overload writes the settings and sets isInit. jumpWeb needs isInit just for JSON
 * questionnaire input; plain URLs open whether or not init has run.
 */
package com.elvator.sdk.web

import android.annotation.SuppressLint
import android.content.Context
import com.google.gson.Gson
import com.star.sdk.data.ClientConfigStore
import com.star.sdk.data.DeviceLevelListener
import com.star.sdk.data.EnvironmentManager
import com.star.sdk.data.WebLogger
import com.star.sdk.data.PublicKeyHolder
import com.star.sdk.data.SdkSettings
import com.star.sdk.data.WebApiClient
import com.star.union.network.ErrorCode
import com.elvator.sdk.web.activity.StarWebActivity
import org.json.JSONObject

class StarSdkWeb {
    private var isInit = false //是否已经初始化数据

    /**
     * Adapts the three-argument API result to the listener: the success code becomes 0 with the
     * detail passed on, and any other code is passed on with its message while the detail is
     * dropped.
     */
    private class DeviceLevelCallback(private val callback: DeviceLevelListener) : (Int?, String?, String?) -> Unit {
        override fun invoke(code: Int?, message: String?, detail: String?) {
            if (code == ErrorCode.Server.SUCCESS.code) {
                callback.deviceLevelCallback(0, null, detail)
            } else {
                callback.deviceLevelCallback(code, message)
            }
        }
    }

    /**
     * Loads the config store first if it is not already loaded, the same way both init methods do,
     * before asking the API client for the device level.
     */
    fun getDeviceLevel(context: Context, callback: DeviceLevelListener) {
        if (!ClientConfigStore.isLoaded()) {
            ClientConfigStore.load(context)
        }
        WebApiClient.matchDeviceLevel(context, DeviceLevelCallback(callback))
    }

    /**
     * SDK初始化--读取配置文件中的环境及密钥后完成初始化
     */
    fun init(context: Context, gameId: Int? = null, deviceLanguage: String? = null) {
        WebLogger.log("准备读取配置文件>>gameId：$gameId\ndeviceLanguage：$deviceLanguage")
        if (!ClientConfigStore.isLoaded()) {
            ClientConfigStore.load(context)
        }
        // Checked again because load may leave the store unloaded; in that case nothing is
        // initialised and isInit stays false, so later questionnaire jumps are refused.
        if (ClientConfigStore.isLoaded()) {
            val clientConfigBean = ClientConfigStore.clientConfig()
            val environment = clientConfigBean.getEnvironmentType()
            // Missing keys become empty strings because the overloads it calls take non-null keys.
            val signKey: String = clientConfigBean.sign_key ?: ""
            val publicKey: String = clientConfigBean.sign_pub_key ?: ""
            init(environment, gameId, deviceLanguage, signKey, publicKey)
        }
    }

    /**
     * 初始化配置信息
     * 仅加载配置文件
     */
    fun initConfig(context: Context) {
        if (!ClientConfigStore.isLoaded()) {
            ClientConfigStore.load(context)
        }
    }

    /**
     * 跳转页面
     * @param jumpInfo 跳转信息，可以是URL，也可以是Json字符串（用于拉起问卷）
     */
    fun jumpWeb(context: Context, jumpInfo: String?) {
        WebLogger.log("StarSdkWeb-jumpWeb--jumpInfo:$jumpInfo\n是否完成初始化:$isInit\nOPEN_GATEWAY_BASE_URLS:" + Gson().toJson(EnvironmentManager.openGatewayBaseUrls()))
        if (jumpInfo != null) {
            // A leading brace selects the questionnaire path; any other text, including JSON
            // preceded by whitespace, is opened as a URL, and null input does nothing.
            if (jumpInfo.startsWith("{")) {
                //拉起问卷流程
                if (isInit) {
                    //初始化完成才能拉起
                    val questionnaireConfig = JSONObject(jumpInfo)
                    questionnaireConfig.put("key", SdkSettings.key())
                    questionnaireConfig.put("public_key", SdkSettings.publicKey())
                    StarWebActivity.startQuestionnaire(context, questionnaireConfig.toString())
                } else {
                    WebLogger.log("StarSdkWeb-请先完成init方法调用", needRelease = true)
                }
            } else {
                //跳转URL流程
                StarWebActivity.startUrl(context, jumpInfo)
            }
        }
    }

    /**
     * 开启/关闭调试模式
     */
    fun setDeBug(isDeBug: Boolean) {
        SdkSettings.setDebug(isDeBug)
    }

    /**
     * init--参数为String类型的环境
     * @param environment
     *      Beta测试
     *      Release正式环境
     *      advance预览环境
     * @param signKey 签名key
     * @param publicKey 公钥
     */
    fun init(environment: String, gameId: Int? = null, deviceLanguage: String? = null, signKey: String, publicKey: String) {
        WebLogger.log("StarSdkWeb-environment：$environment\ngameId:$gameId\ndeviceLanguage:$deviceLanguage\npublicKey:$publicKey")
        // Case-sensitive mapping: "Beta" gives 0, "Release" gives 1, "advance" gives 3, and
        // anything else, including "release", gives 2.
        val environmentInt = when (environment) {
            "Beta" -> {
                0
            }
            "Release" -> {
                1
            }
            "advance" -> {
                3
            }
            else -> {
                2
            }
        }
        init(environmentInt, gameId, deviceLanguage, signKey, publicKey)
    }

    /**
     * init--参数为int类型的环境
     * @param environment 环境--参考EnvironmentManager
     * @param signKey 签名key
     * @param publicKey 公钥
     */
    fun init(environment: Int, gameId: Int? = null, deviceLanguage: String? = null, signKey: String, publicKey: String) {
        WebLogger.log("StarSdkWeb-init--environment:$environment\ngameId:$gameId\ndeviceLanguage:$deviceLanguage\npublicKey:$publicKey")
        // The debug flag is only ever ORed on here, so Release (1) switches it on, while 2 or 3
        // keep whatever setDeBug set earlier.
        EnvironmentManager.setEnvironment(environment)
        //环境值小于2时开启调试模式
        SdkSettings.setDebug(SdkSettings.isDebug() || environment < 2)
        //设置相关配置
        SdkSettings.setSignKey(signKey)
        SdkSettings.setPublicKey(publicKey)
        SdkSettings.setGameId(gameId)
        SdkSettings.setDeviceLanguage(deviceLanguage)
        //初始化的时候初始化公钥
        PublicKeyHolder.setPublicKey(publicKey)
        // Set last and never cleared; this is the only place that allows questionnaire jumps.
        isInit = true
    }

    companion object {
        /**
         * getInstance creates the instance lazily under the class lock, so after its null check it
         * always returns the same non-null object despite the nullable type.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: StarSdkWeb? = null

        /** 单例实例 */
        @Synchronized
        fun getInstance(): StarSdkWeb? {
            if (instance == null) {
                instance = StarSdkWeb()
            }
            return instance
        }
    }
}
