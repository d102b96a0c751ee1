/*
 * Base for responses that share delay, finish time and notifies fields; AccountInfo, OrderInfo and
 * PidResponse extend it.
 */
package com.star.union.network.entity.response

open class OutServiceResponse {
    //时延
    var timing_length: Long = 0

    //结束时间
    var finish_at: Long = 0

    //提醒
    var notifies: String? = null
}
