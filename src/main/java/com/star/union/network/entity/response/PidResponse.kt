/*
 * A game's product list for one store type, each entry a Product; the list defaults to empty.
 */
package com.star.union.network.entity.response

class PidResponse : OutServiceResponse() {
    var game_id = 0
    var store_type: String? = null
    var product_ids: List<Product> = arrayListOf()
}
