/*
 * Builds the payload that binds a third-party identity to a logged-in account. The caller supplies
 * the third-party user ID, the profile fields, the identity type and the tokens. create adds the
 * device, network, package and time fields read from the SDK's stored parameters and utilities.
 * Every caller value is copied as is, so nulls reach the request unchanged.
 */
package com.star.union.network.entity.request

import com.star.union.network.ElvaTorSDK
import com.star.union.network.utils.DeviceUtils
import com.star.union.network.utils.NetUtils
import com.star.union.network.utils.ElvaTorUtil

/**
 * @Des:将三方账号的信息绑定到已登陆的账号
 */
class BindThirdRequest {
    /**
     * 游戏id
     */
    var game_id: Int = 0

    /**
     * ip地址
     */
    var ip: String? = null

    /**
     * mac
     */
    var mac: String? = null

    /**
     * device
     */
    var device: String? = null

    /**
     * os
     */
    var os: String? = null

    /**
     * 包名
     */
    var package_name: String? = null

    /**
     * 版本
     */
    var version: String? = null

    /**
     * 账号ID
     */
    var account_id: Long = 0L

    /**
     * 授权token
     */
    var auth_token: String? = null

    /**
     * 类型
     */
    var identity_type: Int = 0

    /**
     * 用户ID
     */
    var user_id: String? = null

    /**
     * 用户名
     */
    var name: String? = null

    /**
     * 头像Url
     */
    var avatar: String? = null

    /**
     * 邮箱
     */
    var email: String? = null

    /**
     * 谷歌广告标识id
     */
    var advertising_id: String? = null
    /**
     * create fills these from DeviceUtils, not from the third-party profile.
     */
    var device_model: String? = null
    var manufacturer: String? = null

    /**
     * 时间戳
     */
    var ts: Long = 0L
    /**
     * Set from the payload_token argument of create, separately from auth_token; the two are never
     * combined or checked here.
     */
    var payload_token: String? = null

    companion object {

        /**
         * @param user_id       用户ID
         * @param userName      用户名
         * @param email         邮箱
         * @param avatar        头像URL
         * @param identity_type 类型
         * @param auth_token    授权token
         * @param payload_token 验证token
         * @param account   账号id
         */
        @JvmStatic
        fun create(
            account: Long,
            user_id: String?,
            userName: String?,
            email: String?,
            avatar: String?,
            identity_type: Int,
            auth_token: String?,
            payload_token: String?
        ): BindThirdRequest {
            // ElvaTorSDK must already hold sdkParams and application, because a missing one
            // makes !! throw NullPointerException.
            val params = ElvaTorSDK.getInstance().sdkParams!!
            val context = ElvaTorSDK.getInstance().application!!
            val request = BindThirdRequest()
            request.ip = NetUtils.getLocalIpAddress(context)
            request.mac = ElvaTorUtil.getMac(context)
            request.device = DeviceUtils.getDeviceId(context)
            request.os = "ANDROID"
            request.package_name = params.packageName
            request.version = "1.0.0"
            request.account_id = account
            request.auth_token = auth_token
            // identity_type is stored as passed, and this class does not interpret it.
            request.identity_type = identity_type
            // The userName argument lands in the field called name; the other profile arguments
            // keep their own names.
            request.name = userName
            request.avatar = avatar
            request.email = email
            request.user_id = user_id
            request.advertising_id = params.adID
            // Seconds since the epoch; for example, 1700000000999 ms gives 1700000000.
            request.ts = System.currentTimeMillis() / 1000L
            request.game_id = params.gameName
            request.device_model = DeviceUtils.getDeviceModel()
            request.manufacturer = DeviceUtils.getDeviceManuf()
            request.payload_token = payload_token
            return request
        }
    }
}
