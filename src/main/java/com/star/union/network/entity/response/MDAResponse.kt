/*
 * Holds an ip check result: the ip, its country and country code, a used value, and the popup flag
 * that isPopup returns.
 */
package com.star.union.network.entity.response

class MDAResponse {
    var ip: String? = null
    var used = 0
    var country: String? = null
    var country_code: String? = null
    var popup //true 需要弹窗 false 不需要弹窗
            = false

    fun isPopup(): Boolean {
        return popup
    }

}
