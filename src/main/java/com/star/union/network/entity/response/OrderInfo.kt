/*
 * An order created on the server, extending OutServiceResponse; checkstand_order_id and
 * payment_url point to the checkout page, and account_id is an Int here while AccountInfo uses
 * Long.
 */
package com.star.union.network.entity.response

class OrderInfo : OutServiceResponse() {
    var order_id: String? = null
    var checkstand_order_id //收银台支付地址参数
            : String? = null
    var payment_url //收银台支付地址
            : String? = null
    var account_id = 0
    var game_id = 0
    var server_id: String? = null
    var role_id: String? = null

}
