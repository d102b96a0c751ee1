/*
 * Builds one tracked event. Constructor defaults capture the current StarConfig session values and
 * build info when the object is created, and init(context) then fills the device and app fields
 * through the helper objects. Event time is set only when a server clock offset is known;
 * otherwise it stays null.
 */
package com.star.sdk.data.bean

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.star.sdk.data.DeviceIdHelper
import com.star.sdk.data.DeviceInfo
import com.star.sdk.data.DeviceInfoUtils
import com.star.sdk.data.EmulatorDetector
import com.star.sdk.data.StarConfig

/**
 * @ClassName: EventBean
 * @Description: 事件实体类。
 */
open class EventBean(
    val st_event_name: String,
    var st_event_time: Long? = if (StarConfig.serverClockOffset != null) StarConfig.serverTime else null,// 事件触发时长
    var st_account_id: String? = StarConfig.accountId,
    var st_role_id: String? = StarConfig.roleId,
    var st_distinct_id: String? = StarConfig.distinctId,
    val st_os_version: String = Build.VERSION.RELEASE,//系统版本
    val st_os: String = "Android",//系统
    var st_device_id: String? = StarConfig.deviceId,//设备ID
    var st_screen_width: Int? = null,//设备屏幕宽度
    var st_screen_height: Int? = null,//设备屏幕高度
    val st_device_model: String? = Build.MODEL,//机型名
    var st_device_type: String? = "Phone",//设备类型(Phone、Tablet)
    var st_app_version: String? = null,//包版本名
    var st_bundle_id: String? = null,//App包名
    val st_lib_version: String? = "4.5.1",//SDK版本
    var st_install_time: Long? = null, //APP安装时间
    var st_simulator: Boolean? = null,//是否为模拟器
    var st_ram: String? = null,//可用RAM内存/总RAM内存
    var st_disk: String? = null,//硬盘可用空间/硬盘总空间
    val st_system_language: String? = DeviceInfo.getSystemLanguage(),//系统语言
    var st_type: String = "track",
    var properties: Any? = null,
) {
    /**
     * Mutates and returns this same instance, so it can be chained after construction. If a helper
     * throws, fields assigned before it keep their new values and the rest keep their defaults.
     */
    fun init(context: Context): EventBean = try {
        // A device id from StarConfig that is neither null nor empty is kept; the device id is
        // looked up only otherwise.
        if (TextUtils.isEmpty(st_device_id)) {
            st_device_id = DeviceIdHelper.getDeviceId(context)
        }
        st_bundle_id = context.packageName
        st_app_version = DeviceInfoUtils.getAppVersionName(context)
        // A null screen size leaves both width and height null; first is width, second is height.
        st_screen_width = DeviceIdHelper.getScreenSize(context)?.first
        st_screen_height = DeviceIdHelper.getScreenSize(context)?.second
        st_install_time = DeviceInfo.getInstallTime(context, context.packageName)
        // Stored as text "available/total", e.g. 2 and 8 give "2/8".
        st_ram = "${DeviceInfoUtils.getAvailableRam(context)}/${DeviceInfoUtils.getTotalRam(context)}"
        st_disk = "${DeviceInfoUtils.getAvailableDisk()}/${DeviceInfoUtils.getTotalDisk()}"
        st_simulator = EmulatorDetector.isSimulator()
        // Replaces the "Phone" default from the constructor.
        st_device_type = if (DeviceInfo.isTablet(context)) "Tablet" else "Phone"
        this
    } catch (e: Exception) {
        DeviceInfo.logDebug(msg = "初始基础事件属性异常：$e", justDebug = true)
        this
    }
}

/**
 * Computed on first access only, then reused for later reads.
 */
internal val zone: String by lazy { DeviceInfo.getTimeZoneOffset() }
