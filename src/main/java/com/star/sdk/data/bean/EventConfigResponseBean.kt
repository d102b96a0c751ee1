/*
 * Wraps a nullable, mutable list of per-event configuration rules.
 */
package com.star.sdk.data.bean

data class EventConfigResponseBean(
    //事件配置集合
    val rules: MutableList<EventConfigBean>? = null
)
