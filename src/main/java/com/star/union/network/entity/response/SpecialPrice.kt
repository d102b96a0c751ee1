/*
 * A price in micros with its currency code and display string, the same trio that
 * VerifyOrderRequest's first factory takes.
 */
package com.star.union.network.entity.response

class SpecialPrice {
    var price_amount_micros:Long = 0
    var price_currency_code: String? = null
    var price: String? = null

}
