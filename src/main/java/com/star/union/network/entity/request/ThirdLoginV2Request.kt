/*
 * Builds a login request that keeps only a token, a fixed identity type and a timestamp at the top
 * level. Game and device details and the third-party credentials are packed into a JSON string in
 * channel_params. create fills channel_params through buildChannelParams, which reads the SDK
 * singleton.
 */
package com.star.union.network.entity.request

import com.star.union.network.Constants
import com.star.union.network.ElvaTorSDK
import com.star.union.network.utils.DeviceUtils
import org.json.JSONException
import org.json.JSONObject

class ThirdLoginV2Request {
    var ts: Long = 0

    var identity_type: Int = 0

    var channel_params: String? = null

    var auth_token: String? = null

    companion object {
        private fun buildChannelParams(thirdToken: String?, identity_type: Int, payload_token: String?): String {
            // These !! dereferences sit outside the try, so a missing sdkParams or application
            // throws NullPointerException to the caller instead of yielding "{}".
            val sdkParams = ElvaTorSDK.getInstance().sdkParams!!
            val application = ElvaTorSDK.getInstance().application!!

            try {
                val jsonObject = JSONObject()
                jsonObject.put("game_id", sdkParams.gameName)
                jsonObject.put("device", DeviceUtils.getDeviceId(application))
                jsonObject.put("channel", sdkParams.channel)
                jsonObject.put("os", "ANDROID")
                jsonObject.put("language", DeviceUtils.getDeviceLanguage(application))
                jsonObject.put("advertising_id", sdkParams.adID)
                jsonObject.put("version", "1.0.0")
                jsonObject.put("auth_token", thirdToken)
                jsonObject.put("identity_type", identity_type)
                jsonObject.put("package_name", sdkParams.packageName)
                jsonObject.put("payload_token",payload_token)
                return jsonObject.toString()
            } catch (e: JSONException) {
                e.printStackTrace()
                return "{}"
            }
        }

        @JvmStatic
        fun create(
            pgsToken: String?,
            thirdToken: String?,
            identity_type: Int,
            payload_token: String?
        ): ThirdLoginV2Request {
            val thirdLoginRequest = ThirdLoginV2Request()

            // The two tokens go to different places: pgsToken becomes the top-level auth_token,
            // while thirdToken is sent as auth_token inside channel_params.
            thirdLoginRequest.auth_token = pgsToken
            thirdLoginRequest.channel_params = buildChannelParams(thirdToken, identity_type, payload_token)

            // The caller's identity_type is only written into channel_params; the top-level field
            // is always 12.
            thirdLoginRequest.identity_type = Constants.GPG
            thirdLoginRequest.ts = System.currentTimeMillis() / 1000
            return thirdLoginRequest
        }
    }
}
