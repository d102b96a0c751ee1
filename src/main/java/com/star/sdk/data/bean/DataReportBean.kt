package com.star.sdk.data.bean

import java.util.UUID

/**
 * One stored report: the event's JSON in data, keyed by uid (a new one unless read back from the
 * store). A list of these is what DataReporter posts.
 */
class DataReportBean(
    val data: String?,
    val uid: String? = UUID.randomUUID().toString(),
    val clickRnk: Long? = null,
)
