package com.star.sdk.data.bean

/**
 * An installed app and its first install time, part of the device id's source.
 */
data class AppInfoBean(
    val packageName: String,
    val firstInstallTime: Long,
)
