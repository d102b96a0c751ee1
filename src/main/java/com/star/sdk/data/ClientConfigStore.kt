package com.star.sdk.data

import android.content.Context
import com.elvator.sdk.web.bean.ClientConfigBean
import com.google.gson.Gson

/**
 * The client config, read from the app's settings file, the asset client_config.json (the system
 * property star.open_gateway, when set, takes the place of open_gateway). A file that cannot be read
 * leaves it unloaded.
 */
object ClientConfigStore {
    private var clientConfig: ClientConfigBean? = null

    fun isLoaded(): Boolean = clientConfig != null

    fun load(context: Context) {
        try {
            clientConfig = context.assets.open("client_config.json").bufferedReader().use {
                Gson().fromJson(it, ClientConfigBean::class.java)
            }.apply { System.getProperty("star.open_gateway")?.let { open_gateway = arrayOf(it) } }.init()
        } catch (e: Exception) {
            DeviceInfo.logError("读取配置文件异常：$e")
        }
    }

    fun clientConfig(): ClientConfigBean = clientConfig!!
}
