/*
 * Builds an account-deletion request body from the SDK singleton; create throws
 * NullPointerException if sdkParams is still null.
 */
package com.star.union.network.entity.request

import com.star.union.network.ElvaTorSDK

class DeleteAccountRequest {
    var ts: Long = 0

    var game_id: Int = 0

    var account_id: Long = 0

    companion object {
        @JvmStatic
        fun create(): DeleteAccountRequest {
            val sdkParams = ElvaTorSDK.getInstance().sdkParams!!
            val deleteAccountRequest = DeleteAccountRequest()

            // When no account info is held, account_id is sent as 0 rather than failing.
            deleteAccountRequest.account_id = ElvaTorSDK.getInstance().accountInfo?.account_id ?: 0
            deleteAccountRequest.ts = System.currentTimeMillis() / 1000
            deleteAccountRequest.game_id = sdkParams.gameName
            return deleteAccountRequest
        }
    }
}
