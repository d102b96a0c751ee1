package com.star.sdk.data.bean

import android.content.Context

/**
 * The device event ("st_device_msg") sent at each start, with the values its caller hands over.
 */
class DeviceMsgBean(
    val lat: String? = null,
    val lng: String? = null,
    val appTag: String? = null,
) : EventBean("st_device_msg") {
    fun initInfo(context: Context): EventBean = init(context)
}
