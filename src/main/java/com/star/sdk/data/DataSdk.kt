package com.star.sdk.data

import android.app.Application

/**
 * The data collector's start, called from ElvaTorApplication.attachBaseContext: the collector's
 * URL and secrets come from the client config (agent_uri, aes_id, aes_key, aes_secret; the system
 * property star.agent_uri, when set, takes the place of agent_uri), then the reporter starts and
 * the activities are watched.
 */
object DataSdk {
    @JvmStatic
    fun init(application: Application) {
        if (!ClientConfigStore.isLoaded()) {
            ClientConfigStore.load(application)
        }
        if (!ClientConfigStore.isLoaded()) {
            return
        }
        val config = ClientConfigStore.clientConfig()
        BaseUrlHolder.baseUrl = (System.getProperty("star.agent_uri") ?: config.agent_uri ?: "").trimEnd('/')
        StarConfig.secretId = config.aes_id ?: ""
        StarConfig.appSecret = config.aes_key ?: ""
        StarConfig.aesSecret = config.aes_secret
        StarConfig.logEnabled = config.getEnvironmentType() < 2
        StarDataManage.init(application)
        application.registerActivityLifecycleCallbacks(ActivityLifecycleTracker())
        GoogleAdIdFetcher.loadGoogleAdId(application)
    }
}
