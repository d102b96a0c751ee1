package com.star.sdk.data

/**
 * The data collector's settings and session values. DataSdk fills the secrets from the client
 * config; syncTime sets backgroundTimestamp to the local clock's lead over the server's, so
 * elapsedSinceBackground is the server's time (the local time until the first sync).
 */
object StarConfig {
    var secretId: String = ""
    var appSecret: String = ""
    var aesSecret: String? = null
    var logEnabled: Boolean = false
    var backgroundTimestamp: Long? = null
    var ipInfo: Any? = null
    val elapsedSinceBackground: Long
        get() = System.currentTimeMillis() - (backgroundTimestamp ?: 0L)
    var userId: String? = null
    var roleId: String? = null
    var distinctId: String? = null
    var accountId: String? = null
    private var appKey: String? = null

    fun setAppKey(key: String?) {
        appKey = key
    }
}
