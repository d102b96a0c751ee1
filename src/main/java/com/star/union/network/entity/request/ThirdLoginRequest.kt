/*
 * Builds a third-party login request with every field at the top level. Channel, game and package
 * details come from sdkParams, network and device identifiers come from the utility classes, and
 * the channel token and profile are supplied by the caller. create needs both sdkParams and
 * application to be set, or its !! throws NullPointerException.
 */
package com.star.union.network.entity.request

import com.star.union.network.ElvaTorSDK
import com.star.union.network.utils.DeviceUtils
import com.star.union.network.utils.NetUtils
import com.star.union.network.utils.ElvaTorUtil

class ThirdLoginRequest {

    var channel: Int = 0

    var game_id: Int = 0

    var ip: String? = null
    var mac: String? = null
    var device: String? = null
    var os: String? = null
    var package_name: String? = null
    var version: String? = null
    // 广告ID
    var advertising_id: String? = null

    var auth_token: String? = null // 渠道TOKEN
    var name: String? = null // 昵称
    var avatar: String? = null // 头像
    var email: String? = null // 邮箱
    var user_id: String? = null // 渠道用户ID
    /**
     * Passed in by the caller, unlike LoginRequestV2, which always sets 12.
     */
    var identity_type: Int = 0 // 身份标识类型
    var ts: Long = 0
    // 设备型号
    var device_model: String? = null
    // 开发商
    var manufacturer: String? = null

    var payload_token: String? = null
    companion object {
        @JvmStatic
        fun create(
            auth_token: String?,
            user_id: String?,
            userName: String?,
            email: String?,
            avatar: String?,
            identity_type: Int,
            payload_token: String?
        ): ThirdLoginRequest {
            val sdkParams = ElvaTorSDK.getInstance().sdkParams!!
            val application = ElvaTorSDK.getInstance().application!!

            val thirdLoginRequest = ThirdLoginRequest()
            thirdLoginRequest.channel = sdkParams.channel
            thirdLoginRequest.game_id = sdkParams.gameName
            thirdLoginRequest.ip = NetUtils.getLocalIpAddress(application)
            thirdLoginRequest.mac = ElvaTorUtil.getMac(application)
            thirdLoginRequest.device = DeviceUtils.getDeviceId(application)
            thirdLoginRequest.os = "ANDROID"
            thirdLoginRequest.package_name = sdkParams.packageName
            thirdLoginRequest.version = "1.0.0"
            thirdLoginRequest.auth_token = auth_token
            // The userName parameter fills the name field.
            thirdLoginRequest.name = userName
            thirdLoginRequest.avatar = avatar
            thirdLoginRequest.email = email
            thirdLoginRequest.user_id = user_id
            thirdLoginRequest.identity_type = identity_type
            thirdLoginRequest.advertising_id = sdkParams.adID

            // Seconds since the epoch; integer division drops the milliseconds, so 1700000000999
            // becomes 1700000000.
            thirdLoginRequest.ts = System.currentTimeMillis() / 1000
            thirdLoginRequest.device_model = DeviceUtils.getDeviceModel()
            thirdLoginRequest.manufacturer = DeviceUtils.getDeviceManuf()
            // payload_token may be null and is stored as given.
            thirdLoginRequest.payload_token = payload_token
            return thirdLoginRequest
        }
    }
}
