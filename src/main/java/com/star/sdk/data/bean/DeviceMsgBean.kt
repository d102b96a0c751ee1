package com.star.sdk.data.bean

import android.content.Context

/**
 * The device event ("st_device_msg") sent at each start, with the values its caller hands over.
 */
class DeviceMsgBean(
    val screenBrightness: String? = null,
    val screenBrightnessMode: String? = null,
    val currentVolume: String? = null,
) : EventBean("st_device_msg") {
    fun initInfo(context: Context): EventBean = init(context)
}
