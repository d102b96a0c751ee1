/*
 * Stateless helpers that read device and app facts: package install and update times, the default
 * accelerometer, the system language, a whole-hour time zone offset, and a tablet guess based on
 * the physical screen diagonal. Each call reads platform state afresh and caches nothing.
 */
package com.star.sdk.data

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import android.text.TextUtils
import java.util.TimeZone
import kotlin.math.pow
import kotlin.math.sqrt

object DeviceInfo {


    /**
     * 获取应用的安装时间，毫秒级别；packageName 为空时取当前应用
     */
    fun getInstallTime(context: Context?, packageName: String?): Long? {
        if (context != null) {
            try {
                val pm: PackageManager = context.packageManager
                // An empty or null packageName falls back to this app's own package; an unknown
                // package throws, the exception is caught below, and the method returns null.
                val info: PackageInfo = pm.getPackageInfo(
                    if (TextUtils.isEmpty(packageName)) context.packageName else packageName!!,
                    0
                )
                val installTime: Long? = info.firstInstallTime
                val updateTime: Long = info.lastUpdateTime
                "应用安装时间：$installTime---更新时间：$updateTime".logDebug()
                return installTime
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }


    /**
     * 获取当前应用的更新时间，毫秒级别
     */
    fun getLastUpdateTime(context: Context?): Long? {
        // Unlike getInstallTime there is no try block here, so a lookup failure propagates to the
        // caller; a null context gives null.
        context?.run {
            val pm: PackageManager = packageManager
            val info: PackageInfo = pm.getPackageInfo(context.packageName, 0)
            val installTime: Long = info.firstInstallTime
            val updateTime: Long? = info.lastUpdateTime
            "应用安装时间：$installTime---更新时间：$updateTime".logDebug()
            return updateTime
        }
        return null
    }


    /**
     * 获取默认的加速度传感器
     */
    fun getAccelerometer(context: Context?, type: Int): Sensor? {
        // A null context or a missing sensor service yields null instead of throwing.
        val sensorManager = context?.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
        return sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    }


    fun getSystemLanguage(): String {
        // API 24 introduced a locale list whose first entry is the primary locale; older versions
        // expose only the single locale field. Resources.getSystem reads the system configuration,
        // not one an app may have overridden.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources.getSystem().configuration.locales[0].language
        } else {
            Resources.getSystem().configuration.locale.language
        }
    }


    fun getTimeZoneOffset(): String {
        try {
            val timeZone = TimeZone.getDefault()
            // Integer division truncates toward zero, so a raw offset of -12600000 ms (-3:30)
            // gives -3. Daylight saving is excluded because rawOffset leaves it out.
            val hoursOffset = (timeZone.rawOffset / 1000 / 3600)
            // Taking the absolute value and adding the sign explicitly makes a zero offset come
            // out as "+0".
            return if (hoursOffset >= 0) "+${Math.abs(hoursOffset)}" else "-${Math.abs(hoursOffset)}"
        } catch (e: Exception) {
            "获取当前时区异常：${e.message}".logError(enabled = true)
        }
        return "0"
    }


    fun isTablet(context: Context): Boolean {
        val dm = context.resources.displayMetrics
        // Pixels divided by dpi gives inches, for example 1080 px / 420 dpi ≈ 2.57 in. That value
        // is squared, added to the height term, and square-rooted to get the diagonal.
        val x = (dm.widthPixels / dm.xdpi).toDouble().pow(2.0)
        val y = (dm.heightPixels / dm.ydpi).toDouble().pow(2.0)
        val screenInches = sqrt(x + y)
        ("是否是平板size：" + screenInches + ">>isTabletDevice:" + isLargeScreen(context)).logDebug()

        // Only the diagonal decides the result; isLargeScreen is used only in the log message.
        return screenInches >= 7.0
    }

    private fun isLargeScreen(context: Context): Boolean {
        // Masks out the size bits of screenLayout; the constants are ordered, so both LARGE and
        // XLARGE pass.
        val screenSize = context.resources.configuration.screenLayout and
                Configuration.SCREENLAYOUT_SIZE_MASK
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    @Synchronized
    fun String.logDebug(
        tag: String? = "STAR_LOG_D",
        enabled: Boolean = StarConfig.logEnabled,
    ) {
    }

    @Synchronized
    fun String.logError(
        tag: String? = "STAR_LOG_E",
        enabled: Boolean = StarConfig.logEnabled,
    ) {
    }

    // The data collector's log calls; empty like the loggers above. The JVM names keep them apart
    // from the String extensions of the same shape.
    fun logInfo(msg: String) {
    }

    @JvmName("logDebugMessage")
    fun logDebug(msg: String, tag: String? = null, justDebug: Boolean = false) {
    }

    @JvmName("logErrorMessage")
    fun logError(msg: String, tag: String? = null, justDebug: Boolean = false) {
    }

}
