/*
 * Carries a login outcome: user id, openId, access token, its expiry and channel, plus a free-form
 * extra map. Three constructors cover an empty start, a token-based start and a channel-only
 * start. The set methods return the same object, so calls can be chained, e.g.
 * LoginResult().setUid(u).setChannel(c).
 */
package com.star.union.network.entity.response

import java.util.HashMap

class LoginResult {
    var uid: String? = null

    var openId:String? = null

    var accessToken: String? = null

    var expiresIn: Long = 0

    var channel: String? = null

    /**
     * The map reference is fixed but its contents are not; putExtra with an existing key replaces
     * the value.
     */
    val extra: MutableMap<String, Any?> = HashMap()

    constructor(){
    }

    constructor(uid: String?, accessToken: String?, expiresIn: Long) {
        this.uid = uid
        this.accessToken = accessToken
        this.expiresIn = expiresIn
    }

    constructor(channel: String?) {
        this.channel = channel
    }

    open fun putExtra(key: String, value: Any?) {
        extra.put(key, value)
    }

    /**
     * Returns null both for a missing key and for a key stored with null, so the two cases can't
     * be told apart here.
     */
    fun getExtra(key: String): Any? {
        return extra[key]
    }

    open fun setUid(uid: String?): LoginResult {
        this.uid = uid
        return this@LoginResult
    }

    open fun setAccessToken(accessToken: String?): LoginResult {
        this.accessToken = accessToken
        return this@LoginResult
    }

    open fun setExpiresIn(expiresIn: Long): LoginResult {
        this.expiresIn = expiresIn
        return this@LoginResult
    }

    open fun setChannel(channel: String?): LoginResult {
        this.channel = channel
        return this@LoginResult
    }
}
