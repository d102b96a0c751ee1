/*
 * Carries one event's properties; each new instance copies role, distinct and account ids from
 * StarConfig, and takes the server time only once a server clock offset has been set.
 */
package com.star.sdk.data.bean

import com.star.sdk.data.StarConfig

data class UserEventBean(
    var st_event_time: Long? = if (StarConfig.serverClockOffset == null) {
        null
    } else {
        StarConfig.serverTime
    },
    var st_role_id: String? = StarConfig.roleId,
    var st_distinct_id: String? = StarConfig.distinctId,
    var st_account_id: String? = StarConfig.accountId,
    var properties: Any? = null,
)
