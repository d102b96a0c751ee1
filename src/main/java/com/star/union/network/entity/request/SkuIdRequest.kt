/*
 * Builds a product-ID lookup request that flattens game, store and device details into top-level
 * fields. Unlike the other request builders, it takes the game ID from the caller rather than from
 * sdkParams. Package name and advertising ID still come from the SDK singleton, which must be set
 * up first.
 */
package com.star.union.network.entity.request

import com.star.union.network.ElvaTorSDK
import com.star.union.network.utils.DeviceUtils
import com.star.union.network.utils.NetUtils
import com.star.union.network.utils.ElvaTorUtil

class SkuIdRequest {
    var cp_product_ids: String? = null

    var game_id: Int = 0

    var store_type: String? = null

    var ip: String? = null

    var mac: String? = null

    var device: String? = null

    var os: String? = null

    var package_name: String? = null

    var version: String? = null

    var ts: Long = 0

    // 广告ID
    var advertising_id: String? = null

    // 设备型号
    var device_model: String? = null

    // 开发商
    var manufacturer: String? = null

    companion object {
        @JvmStatic
        fun create(gameId: Int, store_type: String, cp_product_ids: String): SkuIdRequest {
            val sdkParams = ElvaTorSDK.getInstance().sdkParams!!
            val application = ElvaTorSDK.getInstance().application!!

            val skuIdRequest = SkuIdRequest()
            // Passed through unchanged; if several IDs are packed into this one string, the caller
            // does the joining.
            skuIdRequest.cp_product_ids = cp_product_ids
            skuIdRequest.game_id = gameId
            skuIdRequest.store_type = store_type
            // IP, MAC and device ID all need the application context, which is why application is
            // dereferenced with !! above.
            skuIdRequest.ip = NetUtils.getLocalIpAddress(application)
            skuIdRequest.mac = ElvaTorUtil.getMac(application)
            skuIdRequest.device = DeviceUtils.getDeviceId(application)
            skuIdRequest.os = "ANDROID"
            skuIdRequest.package_name = sdkParams.packageName
            skuIdRequest.version = "1.0.0"
            skuIdRequest.advertising_id = sdkParams.adID
            skuIdRequest.ts = System.currentTimeMillis() / 1000
            skuIdRequest.device_model = DeviceUtils.getDeviceModel()
            skuIdRequest.manufacturer = DeviceUtils.getDeviceManuf()

            return skuIdRequest
        }
    }
}
