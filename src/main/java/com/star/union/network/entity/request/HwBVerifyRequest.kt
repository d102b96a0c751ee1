/*
 * Wraps a batch of VerifyOrderRequest items in one verification request, adding game and device
 * fields from the SDK singleton and DeviceUtils. create needs sdkParams to be set first, or its !!
 * throws.
 */
package com.star.union.network.entity.request

import com.star.union.network.ElvaTorSDK
import com.star.union.network.utils.DeviceUtils

class HwBVerifyRequest {
    var ts: Long = 0

    var consume_data_list: List<VerifyOrderRequest>? = null

    var os: String? = null
    var game_id: Int = 0
    var advertising_id: String? = null
    var device_model: String? = null
    var manufacturer: String? = null
    var seed: Int = 0

    companion object {
        @JvmStatic
        fun create(list: List<VerifyOrderRequest>): HwBVerifyRequest {
            val sdkParams = ElvaTorSDK.getInstance().sdkParams!!
            val hwBVerifyRequest = HwBVerifyRequest()

            hwBVerifyRequest.os = "ANDROID"
            hwBVerifyRequest.game_id = sdkParams.gameName
            // Copying into a new ArrayList means later changes to the caller's list do not alter
            // this request.
            hwBVerifyRequest.consume_data_list = ArrayList(list)
            // Seconds since the epoch: for example, 1700000000123 ms becomes 1700000000.
            hwBVerifyRequest.ts = System.currentTimeMillis() / 1000
            hwBVerifyRequest.device_model = DeviceUtils.getDeviceModel()
            hwBVerifyRequest.manufacturer = DeviceUtils.getDeviceManuf()
            hwBVerifyRequest.seed = 2
            return hwBVerifyRequest
        }
    }
}
