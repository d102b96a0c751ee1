/*
 * The verify result that the backend sends as a JSON string in data: the order it verified, the
 * game's and the store's product ids, the price in USD, the transaction time in epoch seconds as
 * text, and whether the purchase was a sandbox one.
 */
package com.star.union.network.entity.response

class VerifyResponse {
    var order_id: String? = null
    var cp_order_id: String? = null
    var cp_product_id: String? = null
    var product_id: String? = null
    var usd_price = 0.0
    var trans_date: String? = null
    var sand_box = false

    fun isSand_box(): Boolean {
        return sand_box
    }
}
