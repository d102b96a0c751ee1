/*
 * The product list sent to the game as JSON, in the same code/message/data envelope as the
 * backend's answers.
 */
package com.star.union.network.entity.response

class SkuInfos {
    var code = 0
    var message: String? = null
    var data: List<StarSkuDetail>? = null
}
