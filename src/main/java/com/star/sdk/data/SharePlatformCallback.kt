package com.star.sdk.data

/** Receives the platform tag ("facebook", "vk", "tiktok", "twitter") picked in the share dialog. */
fun interface SharePlatformCallback {
    fun callback(platformTag: String)
}
