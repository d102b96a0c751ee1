package com.star.sdk.data.bean

import android.text.TextUtils
import com.star.sdk.data.StarConfig

data class EventConfigBean(
    val event: String,
    var status: Boolean? = null,
    var interval: Int? = null,
    var collection_limit: Long? = null,
    var starDate: Long? = null,
    var clickRnk: Long? = null,
    var totalClickRnk: Long? = null,
    var uid: String? = null,
    var eventConfigId: String? = null
) {
    private fun updateUid() {
        uid = if (TextUtils.isEmpty(StarConfig.roleId)) StarConfig.deviceId else StarConfig.roleId
    }

    /**
     * Refreshes uid on each call, so the key follows the current role, e.g. "login_r1"; with no
     * role the device id is used.
     */
    val configId: String get() {
        updateUid()
        return "${event}_$uid".also { eventConfigId = it }
    }

    /**
     * 验证事件是属于按配置的才开启自定义埋点
     */
    fun isCanCollect(cDate: Long, isLimitNumber: Boolean = true): Boolean {
        val startDate = starDate ?: cDate
        // A starDate of 0 counts as unset.
        val startTime = if (startDate == 0L) cDate else startDate
        // 采集次数上限
        val limitNumber = collection_limit ?: 0L
        // 采集时间间隔
        val interTime = interval ?: 0
        // 计算时间
        val diffTime = cDate - startTime
        //必要条件。事件次数限制和时间限制任意一个达标
        if (isLimitNumber) {
            if ((clickRnk ?: 0) < limitNumber && diffTime <= interTime) return true
        }
        // For example, interval 60, start 1000 and cDate 1061 give diffTime 61, so the counter and
        // start reset.
        return if (diffTime > interTime) {
            //点击次数清零
            clickRnk = 0
            starDate = null
            true
        } else false
    }
}
