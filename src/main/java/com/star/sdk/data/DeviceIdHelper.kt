package com.star.sdk.data

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowInsets
import android.view.WindowManager
import androidx.annotation.RequiresApi
import com.google.gson.Gson
import com.star.sdk.data.bean.AppInfoBean
import java.security.MessageDigest

object DeviceIdHelper {
    /**
     * Returns null when the window service lookup or measuring throws, so the screen line of the
     * id source then reads "null".
     */
    fun getScreenSize(context: Context): Pair<Int, Int>? {
        try {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // API 30+ subtracts system bar insets while older releases use display metrics, so the
            // two paths can report different sizes on one device.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                getScreenSizeFromMetrics(wm)
            } else {
                getScreenSizeLegacy(wm)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    private fun getScreenSizeLegacy(wm: WindowManager): Pair<Int, Int> {
        val dm = DisplayMetrics()
        @Suppress("DEPRECATION")
        wm.defaultDisplay.getMetrics(dm)
        return Pair(dm.widthPixels, dm.heightPixels)
    }

    @RequiresApi(30)
    private fun getScreenSizeFromMetrics(wm: WindowManager): Pair<Int, Int> {
        val metrics = wm.currentWindowMetrics
        val insets = metrics.windowInsets.getInsetsIgnoringVisibility(
            WindowInsets.Type.systemBars()
        )
        // For example, bounds of 1080x2400 with a 63px top bar and a 126px bottom bar give
        // 1080x2211.
        val width = metrics.bounds.width() - insets.left - insets.right
        val height = metrics.bounds.height() - insets.top - insets.bottom
        return Pair(width, height)
    }

    private val gsonLazy = lazy { Gson() }
    private val gson: Gson
        get() = gsonLazy.value

    private fun md5(str: String): String {
        val bytes = MessageDigest.getInstance("MD5").digest(str.toByteArray())
        // Each byte prints as two lowercase hex digits, giving a 32-character string.
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * Returns [source text, MD5 hex of it], or null if any step throws.
     */
    fun generateDeviceId(context: Context, extraSource: String?): Array<String>? {
        try {
            val osVersion = Build.VERSION.RELEASE
            // Swaps the release segment of the fingerprint for a fixed token, so the release
            // number itself is left out of the hashed text.
            val finger = Build.FINGERPRINT.replace(":$osVersion/",":osVersion/")
            val ramRom = "${DeviceInfoUtils.getTotalRam(context)}+${DeviceInfoUtils.getTotalDisk()}"
            val bAbi = Build.SUPPORTED_ABIS.joinToString(",")
            val model = Build.MODEL
            val brand = Build.BRAND
            val manufacturer = Build.MANUFACTURER
            val screen = getScreenSize(context)?.let{"${it.first}*${it.second}"}
            val source = "model:${model}" +
                    "\nbrand:${brand}"+
                    "\nmanufacturer:${manufacturer}"+
                    "\nfingerprint:${finger}" +
                    "\nbAbi:${bAbi}" +
                    "\nramAndRom:${ramRom}"+
                    "\nscreenInfo:${screen}"+
                    "\n$extraSource"
            val md5 = md5(source)
            DeviceInfo.logInfo("生成设备ID-原：\n$source\nmd5结果：${md5}")
            return arrayOf(source, md5)
        }catch (e:Exception){
            DeviceInfo.logError("设备id生成异常：${e.stackTraceToString()}")
            return null
        }
    }
    private class AppInfoComparator : Comparator<AppInfoBean> {
        override fun compare(o1: AppInfoBean, o2: AppInfoBean): Int {
            return compareValues(o1.firstInstallTime, o2.firstInstallTime)
        }
    }

    /**
     * Keeps only listed packages with a known install time, oldest first; an empty list when none
     * is found, null on failure.
     */
    fun getInstalledAppInfos(context:Context): ArrayList<AppInfoBean>? {
        try {
            val infoArray = ArrayList<AppInfoBean>()
            socialArray.forEach { packageName->
                val firstInstall = DeviceInfo.getInstallTime(context, packageName)
                firstInstall?.let{
                    infoArray.add(AppInfoBean(packageName, it))
                }
            }
            if (infoArray.size > 1) infoArray.sortWith(AppInfoComparator())
            return infoArray
        }catch (e:Exception){
            e.printStackTrace()
            return null
        }
    }
    /**
     * Returns only the MD5 half of generateDeviceId, or an empty string when generation fails.
     */
    fun getDeviceId(context:Context) : String{
        val sensorJson = gson.toJson(DeviceInfoUtils.getSensorInfo(context))
        val list = getInstalledAppInfos(context)
        val firstInstallTimeArrayJson =
            if (list.isNullOrEmpty()) {
                null
            } else {
                // Keeps the first app for each distinct install time, then at most five, so apps
                // installed at the same moment count once.
                val infoSet = HashSet<Long>()
                val listNew = ArrayList<AppInfoBean>()
                for (info in list) {
                    val firstInstallTime = info.firstInstallTime
                    if (infoSet.add(firstInstallTime)) {
                        listNew.add(info)
                    }
                }
                val listUse = listNew.take(5)
                if (listUse.isNullOrEmpty()) null else gson.toJson(listUse)
            }
        // With no install times found, the source line reads "appInstallTimeList:null".
        return generateDeviceId(
            context,
            extraSource = "st_device_sensor_list:$sensorJson" +
                    "\nappInstallTimeList:" + firstInstallTimeArrayJson
        )?.get(1) ?: ""
    }
    private val chatArray = arrayListOf("com.elvator.chat", "com.elvator.chat1", "com.elvator.chat2")
    // Packages whose first install times go into the device id source
    private val socialArray = arrayOf(
        "com.ss.android.ugc.aweme",
        "com.facebook.katana",
        "com.vkontakte.android",
        "com.zhiliaoapp.musically",
        "jp.naver.line.android",
        "com.tencent.mm",
        "com.google.android.gms",
        "com.twitter.android",
        "com.tencent.mobileqq",
        "com.whatsapp",
        "com.snapchat.android",
        "org.telegram.messenger",
        "com.instagram.android",
        "com.google.android.youtube",
        "com.discord",
        "com.amazon.mShop.android.shopping",
        "com.facebook.orca",
        "com.zhiliaoapp.musically.go",
        "com.facebook.lite",
        "com.linkedin.android",
        "com.xingin.xhs",
        "com.netflix.mediaclient",
        "com.ss.android.ugc.trill",
        "com.lemon.lvoverseas"
    )
}
