package com.star.sdk.data.bean

import android.content.Context

/**
 * An app start, end or crash event with the values of that event beside the device fields.
 */
class EventPropertiesBean(
    st_event_name: String,
    val is_retrieve: Boolean? = null,
    val res_type: String? = null,
    val duration: Long? = null,
    val onlineTime: Long? = null,
    val res_message: String? = null,
) : EventBean(st_event_name) {
    fun initData(context: Context): EventBean = init(context)
}
