/*
 * Generic holder of a nullable code defaulting to 0, msg and message texts, and a typed data
 * payload.
 */
package com.elvator.sdk.web.bean

public data class BaseResponse<T>(
    val code: Int? = 0,
    val msg: String? = null,
    val message:String? = null,
    val data: T? = null

)
