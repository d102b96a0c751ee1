/*
 * Fills every field in place from the SDK settings, the Build values and the runtime, and returns
 * the same bean so the call can be chained.
 */
package com.elvator.sdk.web.bean

import android.content.Context
import android.os.Build
import com.star.sdk.data.DeviceInfoUtils
import com.star.sdk.data.SdkSettings

/** The device facts the server matches a performance level against. */
data class DeviceLevelReqBean(
    var game_id: Int? = null,
    var brand: String? = null,
    var model: String? = null,
    var os_version: Int? = null,
    var cpu_cores: Int? = null,
    var ram_mb: Long? = null,
) {
    fun init(context: Context): DeviceLevelReqBean {
        game_id = SdkSettings.gameId()
        brand = Build.BRAND
        model = Build.MODEL
        os_version = Build.VERSION.SDK_INT
        cpu_cores = Runtime.getRuntime().availableProcessors()
        // Total RAM in bytes, integer-divided to whole mebibytes: 8,589,934,592 bytes gives 8192,
        // and any remainder is dropped.
        ram_mb = DeviceInfoUtils.getTotalRam(context) / (1024 * 1024)
        return this
    }
}
