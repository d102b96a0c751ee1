/*
 * Builds the request body for verifying a store purchase. Each factory reads the shared
 * ElvaTorSDK singleton for its params and application, gathers device facts through the utility
 * classes, stamps the current time, and copies in the caller's order data. The first factory fills
 * the one-time purchase fields with price data and tags the request GOOGLE with pay_type 1. The
 * second fills subscription_id instead of prices and tags it HUAWEI with pay_type 2. Both need the
 * SDK set up beforehand, since sdkParams and application are forced non-null.
 */
package com.star.union.network.entity.request

import com.star.union.network.ElvaTorSDK
import com.star.union.network.utils.DeviceUtils
import com.star.union.network.utils.NetUtils
import com.star.union.network.utils.ElvaTorUtil
import kotlin.jvm.JvmStatic

class VerifyOrderRequest {
    var ip: String? = null
    var mac: String? = null
    var device: String? = null
    var os: String? = null
    var package_name: String? = null
    var version: String? = null
    var account_id: Long = 0
    var game_id = 0
    var order_id: String? = null
    var cp_order_id: String? = null
    var sku: String? = null
    /**
     * Set only by the subscription factory; the first factory leaves it null.
     */
    var subscription_id: String? = null
    var receipt: String? = null
    var purchase_token: String? = null
    var advertising_id: String? = null
    /**
     * Seconds since the epoch, not milliseconds, because create divides currentTimeMillis by 1000.
     */
    var ts: Long = 0
    var device_model: String? = null
    var manufacturer: String? = null
    var server_id: String? = null
    var role_id: String? = null
    /**
     * Only the first factory sets this, price_currency_code and price; a subscription request
     * keeps 0 here and null in the other two.
     */
    var price_amount_micros: Long = 0
    var price_currency_code: String? = null
    var price: String? = null
    var plat_type //GOOGLE,HUAWEI
            : String? = null
    var pay_type //1.谷歌支付 2.华为支付
            = 0

    companion object {
        @JvmStatic
        fun create(
            account: Long,
            cp_orderId: String?,
            orderId: String?,
            sku: String?,
            purchase_token: String?,
            receipt: String?,
            amount_micros: Long,
            price_currency_code: String?,
            price: String?
        ): VerifyOrderRequest {
            // The !! throws NullPointerException if the SDK has no params or application yet, so
            // create must only run after that setup.
            val params = ElvaTorSDK.getInstance().sdkParams!!
            val application = ElvaTorSDK.getInstance().application!!
            return VerifyOrderRequest().apply {
                ip = NetUtils.getLocalIpAddress(application)
                mac = ElvaTorUtil.getMac(application)
                device = DeviceUtils.getDeviceId(application)
                os = "ANDROID"
                package_name = params.packageName
                version = "1.0.0"
                this.account_id = account
                this.cp_order_id = cp_orderId
                this.game_id = params.gameName
                this.order_id = orderId
                this.sku = sku
                this.receipt = receipt
                this.purchase_token = purchase_token
                this.advertising_id = params.adID
                // Integer division truncates, e.g. 1700000000999 ms becomes 1700000000.
                this.ts = System.currentTimeMillis() / 1000
                this.device_model = DeviceUtils.getDeviceModel()
                this.manufacturer = DeviceUtils.getDeviceManuf()
                // server_id and role_id are read from the singleton at call time, so they reflect
                // whatever role it holds when the request is built.
                this.server_id = ElvaTorSDK.getInstance().server_id
                this.role_id = ElvaTorSDK.getInstance().role_id
                this.price_amount_micros = amount_micros
                this.price_currency_code = price_currency_code
                this.price = price
                this.plat_type = "GOOGLE"
                this.pay_type = 1
            }

        }

        /**
         * The second overload takes seven parameters with subscriptionId first, against nine for
         * the first, and sets no price fields, so those keep their defaults.
         */
        @JvmStatic
        fun create(
            subscriptionId: String?,//订阅商品
            account: Long,
            cp_orderId: String?,
            orderId: String?,
            sku: String?,
            purchase_token: String?,
            receipt: String?
        ): VerifyOrderRequest {
            val params = ElvaTorSDK.getInstance().sdkParams!!
            val application = ElvaTorSDK.getInstance().application!!
            return VerifyOrderRequest().apply {
                ip = NetUtils.getLocalIpAddress(application)
                mac = ElvaTorUtil.getMac(application)
                device = DeviceUtils.getDeviceId(application)
                os = "ANDROID"
                package_name = params.packageName
                version = "1.0.0"
                this.account_id = account
                this.cp_order_id = cp_orderId
                this.game_id = params.gameName
                this.order_id = orderId
                this.sku = sku
                this.subscription_id = subscriptionId
                this.receipt = receipt
                this.purchase_token = purchase_token
                this.advertising_id = params.adID
                this.ts = System.currentTimeMillis() / 1000
                this.device_model = DeviceUtils.getDeviceModel()
                this.manufacturer = DeviceUtils.getDeviceManuf()
                this.server_id = ElvaTorSDK.getInstance().server_id
                this.role_id = ElvaTorSDK.getInstance().role_id
                // plat_type and pay_type are fixed per factory, so the factory chosen decides
                // which store the request names.
                this.plat_type = "HUAWEI"
                this.pay_type = 2
            }
        }
    }
}
