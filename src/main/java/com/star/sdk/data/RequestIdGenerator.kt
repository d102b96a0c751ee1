package com.star.sdk.data

import java.util.UUID

/** A new id for each web request's "Request-Id" header. */
object RequestIdGenerator {
    fun generate() = UUID.randomUUID().toString().replace("-", "")
}
