/*
 * A log entry tied to an order, with its content, a url and a creation time; numeric fields
 * default to 0.
 */
package com.star.union.network.entity.response

class LogInfo {
    var logId = 0
    var order_id: String? = null
    var logContent: String? = null
    var url: String? = null
    var create_at: Long = 0
}
