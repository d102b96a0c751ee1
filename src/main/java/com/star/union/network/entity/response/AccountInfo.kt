/*
 * Holds an account response, extending OutServiceResponse with the account's ids, channel, bound
 * identities and a signature. unbind_userid and isIs_new_account are aliases over unbind_id and
 * is_new_account, so either name reads and writes the same value.
 */
package com.star.union.network.entity.response

class AccountInfo : OutServiceResponse() {

    var account_id: Long = 0
    var game_id = 0
    var channel = 0
    var bind_infos: List<BindResult> = arrayListOf()
    var timestamp: Long = 0
    var sign: String? = null
    var defaultJson:String? = null
    var unbind_id:String? = null
    var unbind_userid: String?
        get() {
         return unbind_id
        }
        set(value) {
            unbind_id = value
        }
    var is_new_account = false
    fun isIs_new_account(): Boolean {
        return is_new_account
    }

    /**
     * Leaves out sign, timestamp, defaultJson and the unbind fields.
     */
    override fun toString(): String {
        return "AccountInfo(account_id=${account_id}, game_id=${game_id}, channel=${channel}, bind_infos=${bind_infos})"
    }


}
