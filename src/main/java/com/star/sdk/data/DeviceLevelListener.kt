package com.star.sdk.data

/** Receives the device-level match: code 0 with the level code, else the failure's code and message. */
interface DeviceLevelListener {
    fun deviceLevelCallback(code: Int?, message: String?, levelCode: String? = null)
}
