package com.star.sdk.data.bean

/**
 * The collector's sync_time answer: its clock in milliseconds and what it knows of the caller's IP.
 */
class SyncTimeResponseBean(
    val milli: Long? = null,
    val ip_info: Any? = null,
)
