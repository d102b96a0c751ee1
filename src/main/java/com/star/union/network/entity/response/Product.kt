/*
 * One product's ids, its discount as a Float and a sale type, all defaulting to zero or null.
 */
package com.star.union.network.entity.response

class Product {
    var product_id: String? = null
    var cp_product_id: String? = null
    var discount = 0f
    var sale_type = 0
}
