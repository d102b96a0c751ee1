/*
 * Builds a login request whose account_params field holds a JSON string of game and device
 * details, alongside the caller's token and profile fields. create checks that sdkParams and
 * application are set, then calls buildParams, which reads the same SDK singleton to fill the
 * JSON.
 */
package com.star.union.network.entity.request

import com.star.union.network.Constants
import com.star.union.network.ElvaTorSDK
import com.star.union.network.utils.DeviceUtils
import org.json.JSONObject

class LoginRequestV2 {
    var ts: Long = 0

    var identity_type: Int = 0

    var account_params: String? = null

    var auth_token: String? = null

    var name: String? = null
    var avatar: String? = null
    var gender: String? = null
    var email: String? = null
    var user_id: String? = null // 渠道用户ID

    companion object {
        /**
         * Returns the object serialized to text, so account_params carries JSON as a string value
         * rather than as a nested object; version and os are fixed literals.
         */
        private fun buildParams(): String {
            val sdkParams = ElvaTorSDK.getInstance().sdkParams!!
            val application = ElvaTorSDK.getInstance().application!!

            val jsonObject = JSONObject()
            jsonObject.put("game_id", sdkParams.gameName)
            jsonObject.put("device", DeviceUtils.getDeviceId(application))
            jsonObject.put("channel", sdkParams.channel)
            jsonObject.put("os", "ANDROID")
            jsonObject.put("language", DeviceUtils.getDeviceLanguage(application))
            jsonObject.put("advertising_id", sdkParams.adID)
            jsonObject.put("version", "1.0.0")
            jsonObject.put("package_name", sdkParams.packageName)
            return jsonObject.toString()
        }

        @JvmStatic
        fun create(
            auth_token: String?,
            avatar: String?,
            email: String?,
            gender: String?,
            name: String?,
            user_id: String?
        ): LoginRequestV2 {
            // Evaluating both !! here makes create throw NullPointerException before any request
            // is built when the SDK has not been set up.
            ElvaTorSDK.getInstance().sdkParams!!
            ElvaTorSDK.getInstance().application!!
            val loginRequest = LoginRequestV2()

            loginRequest.auth_token = auth_token
            loginRequest.account_params = buildParams()

            // Always 12 here, because create takes no identity type from the caller.
            loginRequest.identity_type = Constants.GPG
            loginRequest.avatar = avatar
            loginRequest.email = email
            loginRequest.gender = gender
            loginRequest.name = name
            loginRequest.user_id = user_id
            loginRequest.ts = System.currentTimeMillis() / 1000
            return loginRequest
        }
    }
}
