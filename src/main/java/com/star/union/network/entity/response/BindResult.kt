/*
 * One bound identity of an account, as listed in AccountInfo.bind_infos; bind_time defaults to 0
 * when absent.
 */
package com.star.union.network.entity.response

class BindResult {
    var identity_type = 0
    var identity_credential: String? = null
    var channel: String? = null
    var name: String? = null
    var email: String? = null
    var phone: String? = null
    var bind_time: Long = 0

}
