/*
 * Builds the request for automatic account creation. Besides the usual device, network, package
 * and time fields, it carries channel, language and a derived elvator_id. create computes that
 * id from device data, so its value depends only on the four concatenated inputs.
 */
package com.star.union.network.entity.request

import android.util.Base64
import com.star.union.network.ElvaTorSDK
import com.star.union.network.utils.DeviceUtils
import com.star.union.network.utils.NetUtils
import com.star.union.network.utils.ElvaTorUtil

/**
 * @Des:账号自动构建
 */
class BuildAccountRequest {
    /**
     * 渠道
     */
    var channel: Int = 0
    var language: String? = null

    /**
     * 游戏id
     */
    var game_id: Int = 0

    /**
     * ip地址
     */
    var ip: String? = null

    /**
     * mac地址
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
     * 谷歌广告id
     */
    var advertising_id: String? = null

    /**
     * 时间戳
     */
    var ts: Long = 0L
    var device_model: String? = null
    var manufacturer: String? = null

    /**
     * 设备ID+谷歌广告Id+设备型号+制造商 => Base64 => md5
     */
    var elvator_id: String? = null

    companion object {
        @JvmStatic
        fun create(): BuildAccountRequest {
            // Both !! calls throw NullPointerException if ElvaTorSDK lacks its parameters or
            // application when create is called.
            val params = ElvaTorSDK.getInstance().sdkParams!!
            val context = ElvaTorSDK.getInstance().application!!
            // 设备ID+谷歌广告Id+设备型号+制造商 => Base64 => md5
            val str = (DeviceUtils.getDeviceId(context) + params.adID + DeviceUtils.getDeviceModel() + DeviceUtils.getDeviceManuf())
            val ost = str.toByteArray()
            // Base64.DEFAULT appends a line break to its output, and that break is part of the
            // text later hashed into elvator_id, so switching to NO_WRAP would change every id.
            val base64 = Base64.encodeToString(ost, Base64.DEFAULT)
            val request = BuildAccountRequest()
            request.channel = params.channel
            request.game_id = params.gameName
            request.ip = NetUtils.getLocalIpAddress(context)
            request.mac = ElvaTorUtil.getMac(context)
            request.device = DeviceUtils.getDeviceId(context)
            request.os = "ANDROID"
            request.package_name = params.packageName
            request.version = "1.0.0"
            request.advertising_id = params.adID
            request.ts = System.currentTimeMillis() / 1000L
            request.device_model = DeviceUtils.getDeviceModel()
            request.manufacturer = DeviceUtils.getDeviceManuf()
            request.elvator_id = ElvaTorUtil.md5(base64)
            request.language = DeviceUtils.getDeviceLanguage(context)
            return request
        }
    }
}
