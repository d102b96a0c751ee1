package com.star.sdk.data

/**
 * The collector's base URL, without a trailing "/": DataReporter appends its paths to it.
 */
object BaseUrlHolder {
    var baseUrl: String = ""
}
