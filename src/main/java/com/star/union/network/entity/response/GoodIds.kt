/*
 * The product query the game passes as JSON: the store to ask and the game's own product ids.
 */
package com.star.union.network.entity.response

class GoodIds {
    var storeName: String? = null
    var productIdList: List<String>? = null
}
