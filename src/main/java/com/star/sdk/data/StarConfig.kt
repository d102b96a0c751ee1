package com.star.sdk.data

/**
 * The data collector's settings and session values. DataSdk fills the secrets from the client
 * config; syncTime sets serverClockOffset to the local clock's lead over the server's, so
 * serverTime is the server's time (the local time until the first sync).
 */
object StarConfig {
    var secretId: String = ""
    var appSecret: String = ""
    var aesSecret: String? = null
    var logEnabled: Boolean = false
    var serverClockOffset: Long? = null
    var ipInfo: Any? = null
    val serverTime: Long
        get() = System.currentTimeMillis() - (serverClockOffset ?: 0L)
    var deviceId: String? = null
    var roleId: String? = null
    var distinctId: String? = null
    var accountId: String? = null
    private var googleAdId: String? = null

    fun setGoogleAdId(adId: String?) {
        googleAdId = adId
    }
}
