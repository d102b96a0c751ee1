/*
 * Each call asks the system services or the data partition afresh, and nothing is cached. Both RAM
 * getters share memoryInfo, and all four size getters return bytes.
 */
package com.star.sdk.data

import android.app.ActivityManager
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Environment
import android.os.StatFs

/**
 * Device figures for the events and the device id: RAM and data-partition sizes in bytes, the
 * sensors as "name/vendor" and the app's version name.
 */
object DeviceInfoUtils {
    /**
     * A new MemoryInfo that ActivityManager fills in place.
     */
    private fun memoryInfo(context: Context): ActivityManager.MemoryInfo {
        val info = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
        return info
    }

    fun getAvailableRam(context: Context): Long = memoryInfo(context).availMem

    fun getTotalRam(context: Context): Long = memoryInfo(context).totalMem

    /**
     * StatFs of the data directory, so these figures are for internal app storage and not external
     * storage.
     */
    fun getAvailableDisk(): Long = StatFs(Environment.getDataDirectory().path).availableBytes

    fun getTotalDisk(): Long = StatFs(Environment.getDataDirectory().path).totalBytes

    fun getSensorInfo(context: Context): List<String>? {
        // The nullable cast lets a missing sensor service give null instead of an empty list.
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
        return sensorManager?.getSensorList(Sensor.TYPE_ALL)?.map { "${it.name}/${it.vendor}" }
    }

    fun getAppVersionName(context: Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
}
