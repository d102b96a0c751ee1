/*
 * Holds a single nullable, mutable level_code string, null by default.
 */
package com.elvator.sdk.web.bean

data class DeviceLevelReposeBean(
    var level_code:String? = null
)
