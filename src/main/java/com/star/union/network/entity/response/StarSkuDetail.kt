/*
 * One store product as the SDK reports it to the game: the game's own product id with the
 * store's title, description, type and prices, and for subscriptions their periods and
 * introductory price.
 */
package com.star.union.network.entity.response

class StarSkuDetail {
    var productId: String? = null
    var title: String? = null
    var description: String? = null
    var type: String? = null
    var price: String? = null
    var price_amount_micros: Long = 0
    var price_currency_code: String? = null
    var microsPrice: Long = 0
    var originalLocalPrice: String? = null
    var discount = 0f
    var subPeriod: String? = null
    var subSpecialPeriod: String? = null
    var subSpecialPrice: String? = null
    var introductory_price: SpecialPrice? = null
}
