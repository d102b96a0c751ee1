/*
 * Builds the payload that links an account ID to the current device. create reads the SDK's stored
 * parameters and application context, fills the device, network and package fields from the
 * utility classes, and stamps the time. The object is a plain mutable holder with no behavior of
 * its own.
 */
package com.star.union.network.entity.request

import com.star.union.network.ElvaTorSDK
import com.star.union.network.utils.DeviceUtils
import com.star.union.network.utils.NetUtils
import com.star.union.network.utils.ElvaTorUtil

/**
 * @Des:将三方账号的信息绑定到已登陆的账号
 */
class BindInfoRequest {
    /**
     * 游戏id
     */
    var game_id: Int = 0

    /**
     * ip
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
     * 版本号
     */
    var version: String? = null

    /**
     * 账号ID
     */
    var account_id: Long = 0L

    /**
     * 谷歌广告id
     */
    var advertising_id: String? = null

    /**
     * 时间戳
     */
    var ts: Long = 0L
    /**
     * create fills both from DeviceUtils, alongside the device ID.
     */
    var device_model: String? = null
    var manufacturer: String? = null

    companion object {
        /**
         * @param account_id 账号ID
         */
        @JvmStatic
        fun create(account_id:  Long): BindInfoRequest{
            // ElvaTorSDK must already hold sdkParams and application, otherwise !! throws
            // NullPointerException before any field is set.
            val params = ElvaTorSDK.getInstance().sdkParams!!
            val context = ElvaTorSDK.getInstance().application!!
            val request = BindInfoRequest()
            request.game_id = params.gameName
            request.ip = NetUtils.getLocalIpAddress(context)
            request.mac = ElvaTorUtil.getMac(context)
            request.device = DeviceUtils.getDeviceId(context)
            request.os = "ANDROID"
            request.package_name = params.packageName
            request.version = "1.0.0"
            request.account_id = account_id
            request.advertising_id = params.adID
            // The value is in seconds, not milliseconds: 1700000000123 ms becomes 1700000000.
            request.ts = System.currentTimeMillis() / 1000L
            request.device_model = DeviceUtils.getDeviceModel()
            request.manufacturer = DeviceUtils.getDeviceManuf()
            return request
        }
    }
}
