package com.star.sdk.data

/** Settings given to the web module at init: debug mode, signing keys, game id and language. */
object SdkSettings {
    private var debug = false
    private var signKey: String? = null
    private var publicKey: String? = null
    private var gameId: Int? = null
    private var deviceLanguage: String? = null

    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    fun isDebug() = debug

    fun setSignKey(key: String) {
        signKey = key
    }

    fun setPublicKey(key: String) {
        publicKey = key
    }

    fun setGameId(id: Int?) {
        gameId = id
    }

    fun setDeviceLanguage(language: String?) {
        deviceLanguage = language
    }

    fun gameId() = gameId

    fun key() = signKey

    fun publicKey() = publicKey

    /** The "Key" header of every request. */
    fun apiKey() = signKey ?: ""
}
