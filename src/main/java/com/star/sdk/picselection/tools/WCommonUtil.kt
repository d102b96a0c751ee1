/*
 * Groups small helpers used as extension functions and plain calls: byte-size formatting, manifest
 * permission and installed-package checks through PackageManager, a short Toast, and MD5 hex
 * hashing of text. The helpers share no state, and the object itself is the lock for the
 * @Synchronized members.
 */
package com.star.sdk.picselection.tools

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

object WCommonUtil {
    /**
     * Uses binary units, and a null receiver counts as 0. For example, null gives "0 B", 1536
     * gives 1536/1024.0 = "1.50 KB", and 1048576 gives "1.00 MB". Locale.US keeps the decimal
     * point a dot whatever the device locale is.
     */
    fun Long?.formatByte(): String {
        val size = this ?: 0L
        return when {
            size < 1024L -> "${size} B" // 小于 1KB 显示 B
            size < 1024L * 1024L -> String.format(Locale.US, "%.2f KB", size / 1024.0) // 小于 1MB 显示 KB
            else -> String.format(Locale.US, "%.2f MB", size / (1024.0 * 1024.0)) // 其它情况显示 MB
        }
    }

    /**
     * 检查当前 App 是否在 AndroidManifest.xml 中声明了指定权限。
     * 静态有效性检查（安装后不变）。
     *
     * @param permissionName 权限名称
     * @return true=已声明，false=未声明，null=Context 为null
     */
    fun Context?.hasPermissionDeclared(permissionName: String): Boolean? {
        // Context 为空时直接返回 null
        val context = this ?: return null
        val pm = context.packageManager
        // 使用 packageName
        val packageName = context.packageName

        // This reads only the app's requested permission list, so a permission that is listed but
        // denied at runtime still yields true. A missing package or a null requestedPermissions
        // array yields false.
        return try {
            // 获取当前 App 的 PackageInfo，请求 GET_PERMISSIONS 标志
            val info = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13 (API 33) 及以上版本，使用新的带标志获取方法
                val flags = PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS.toLong())
                pm.getPackageInfo(packageName, flags)
            } else {
                // Android 12 (API 32) 及以下版本，使用旧方法
                @Suppress("DEPRECATION")
                pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
            }

            // 检查 requestedPermissions 数组是否收录了该权限
            info.requestedPermissions?.any { it == permissionName } ?: false
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            false
        }
    }


    fun isAppInstalled(context: Context?, packageName: String?): Boolean {
        try {
            // Check if the app is installed by trying to get its package info
            val pm = context?.packageManager
            // A null context or a null package name skips the lookup and falls through to false.
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // also ends in false.
            if (pm != null && packageName != null) {
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
                return true
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // If the package is not found, an exception is thrown
        }
        return false
    }
    @Synchronized
    fun String.pToast(context: Context?){
        // Any exception from building or showing the toast is discarded, and a null context shows
        // nothing.
        try {
            context?.apply {
                Toast.makeText(this, this@pToast, Toast.LENGTH_SHORT).show()
            }
        }catch (e: Exception){

        }
    }
    @Throws(NoSuchAlgorithmException::class)
    fun String.toMD5(): String {
        val md = MessageDigest.getInstance("MD5")
        val digest = md.digest(this.toByteArray(Charsets.UTF_8))
        // Each of the 16 digest bytes becomes two lowercase hex digits, so the result is always 32
        // characters long.
        return digest.joinToString("") { "%02x".format(it) }
    }


    @Synchronized
    fun String.wLog(tag: String = "STAR_LOG_D_FILE", isShow: Boolean = true) {
    }

    fun wLog(msg: String) = msg.wLog()

}
