/*
 * Builds the payload that reports one purchase. The caller supplies the order, product, server and
 * role identifiers and the price, while the device, network, package and time fields are gathered
 * the same way as in the other request builders. create is the only place that fills the object,
 * and it copies the caller's values without checking them, so nulls pass through unchanged.
 */
package com.star.union.network.entity.request

import com.star.union.network.ElvaTorSDK
import com.star.union.network.utils.DeviceUtils
import com.star.union.network.utils.NetUtils
import com.star.union.network.utils.ElvaTorUtil

/**
 * @Des:上报订单和支付信息
 */
class BindOrderRequest {
    /**
     * 游戏id
     */
    var game_id: Int = 0

    /**
     * Ip地址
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
     * 角色ID
     */
    var role_id: String? = null

    /**
     * 订单ID
     */
    var cp_order_id: String? = null

    /**
     * 区服ID
     */
    var server_id: String? = null

    /**
     * 商品ID
     */
    var cp_product_id: String? = null

    /**
     * 支付方式
     */
    var pay_type: Int = 0

    /**
     * 支付渠道
     */
    var channel: String? = null

    /**
     * 商品原始价格
     */
    var price: String? = null

    /**
     * 货币单位(美元=USD)
     */
    var price_currency_code: String? = null

    /**
     * 商品售卖价格(以百万分之一货币单位计)
     */
    var price_amount_micros: Long = 0L

    /**
     * 谷歌广告标识id
     */
    var advertising_id: String? = null
    /**
     * create takes these from DeviceUtils; like the other device fields, they describe the phone,
     * not the purchase.
     */
    var device_model: String? = null
    var manufacturer: String? = null

    /**
     * 时间戳
     */
    var ts: Long = 0L

    companion object {
        /**
         * @param account       账号id
         * @param cp_orderId    cp 订单号
         * @param serverId      服务器id
         * @param roleId        角色id
         * @param productId      商品id
         * @param payType       支付方式
         * @param channel       支付渠道
         * @param price         商品原始价格
         * @param price_amount_micros 商品售卖价格
         * @param price_currency_code 货币单位(美元=USD)
         */
        @JvmStatic
        fun create(
            account: Long,
            cp_orderId: String?,
            serverId: String?,
            roleId: String?,
            productId: String?,
            payType: Int,
            channel: String?,
            price: String?,
            price_amount_micros: Long,
            price_currency_code: String?
        ): BindOrderRequest {
            // Both !! calls throw NullPointerException if the SDK has not yet been given its
            // parameters and application, so create must run after that setup.
            val params = ElvaTorSDK.getInstance().sdkParams!!
            val context = ElvaTorSDK.getInstance().application!!
            val request = BindOrderRequest()
            request.ip = NetUtils.getLocalIpAddress(context)
            request.mac = ElvaTorUtil.getMac(context)
            request.device = DeviceUtils.getDeviceId(context)
            request.os = "ANDROID"
            request.package_name = params.packageName
            request.version = "1.0.0"
            request.account_id = account
            request.cp_order_id = cp_orderId
            request.server_id = serverId
            // game_id comes from params.gameName, an Int in the SDK parameters, not from any
            // caller argument.
            request.game_id = params.gameName
            request.role_id = roleId
            // pay_type and channel are stored as given; this builder assigns no meaning to their
            // values.
            request.pay_type = payType
            request.channel = channel
            request.cp_product_id = productId
            request.price = price
            request.price_currency_code = price_currency_code
            // This is in micro-units: a sale price of 0.99 in price_currency_code is stored here
            // as 990000, while price keeps the caller's original text.
            request.price_amount_micros = price_amount_micros
            request.advertising_id = params.adID
            // Unix time in whole seconds, truncated by the integer division.
            request.ts = System.currentTimeMillis() / 1000L
            request.device_model = DeviceUtils.getDeviceModel()
            request.manufacturer = DeviceUtils.getDeviceManuf()
            return request
        }
    }
}
