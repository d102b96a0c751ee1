/*
 * Maps the library's integer file-type codes from PictureBuild to MIME strings and checks the
 * device before picking: whether an app answers an image pick intent, whether any camera exists,
 * and which runtime permissions are still missing. Subclasses must assign context before
 * hasAlbumApp or hasCamera, and activity before requestPermission, because those checks read these
 * fields.
 */
package com.star.sdk.picselection.pic

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.ContextCompat

abstract class BasePictureSelect {
    /**
     * 上下文
     */
    protected var context: Context? = null

    /**
     * 事件处理的activity
     */
    protected var activity: Activity? = null

    /**
     * 获取MIME类型
     * @param mimeType 要获取MIME类型的值
     * @return String 返回mimeType对应的类型
     */
    fun getMimetype(mimeType: Int): String {
        var mimetype: String? = null
        // One string cannot express images plus videos, so MIMETYPE_IMAGE_AND_VIDEO and any
        // unknown code fall through to the all-types wildcard here.
        when (mimeType) {
            PictureBuild.MIMETYPE_IMAGE -> mimetype = "image/*"
            PictureBuild.MIMETYPE_AUDIO -> mimetype = "audio/*"
            PictureBuild.MIMETYPE_VIDEO -> mimetype = "video/*"
            else -> mimetype = "*/*"
        }
        return mimetype
    }

    /**
     * 获取多个MIME类型
     * @param mimeType 要获取MIME类型的值
     * @return Array<String> 返回mimeType对应的类型
     */
    fun getMimetypes(mimeType: Int): Array<String> {
        var mimetypes: Array<String>? = null
        when (mimeType) {
            PictureBuild.MIMETYPE_IMAGE -> mimetypes = arrayOf("image/*")
            PictureBuild.MIMETYPE_AUDIO -> mimetypes = arrayOf("audio/*")
            PictureBuild.MIMETYPE_VIDEO -> mimetypes = arrayOf("video/*")
            PictureBuild.MIMETYPE_IMAGE_AND_VIDEO -> mimetypes = arrayOf("image/*", "video/*")
            else -> mimetypes = arrayOf("*/*")
        }
        return mimetypes
    }

    /**
     * 判断是否有相册
     * @return true:有 false:没有
     */
    fun hasAlbumApp(): Boolean {
        var hasAlbumApp = false
        // Any failure, including the null-pointer error from an unset context, is swallowed and
        // reported as false.
        try {
            val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            val pickers = context!!.getPackageManager().queryIntentActivities(pickIntent, 0)
            if (pickers.size > 0) {
                //表示有应用程序可以处理这个Intent对象
                hasAlbumApp = true
            }
        } catch (e: Exception) {
        }
        return hasAlbumApp
    }

    /**
     * 判断是否有摄像头
     * @return true:有 false:没有
     */
    fun hasCamera(): Boolean {
        // FEATURE_CAMERA_ANY counts front, back or external cameras; unlike hasAlbumApp, a null
        // context throws here instead of returning false.
        return context!!.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
    }

    /**
     * 请求权限:在类中使用时需在onRequestPermissionsResult中回调
     * @param permission 要获取权限的
     * @param requestPermissionCode 请求权限码
     * @return true:需要请求权限 false：不需要请求权限
     */
    fun requestPermission(permission: Array<String>, requestPermissionCode: Int): Boolean {
        // Before API 23, permissions are granted at install, so nothing is requested and false is
        // returned; a null activity also returns false.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (null != activity) {
                //找到需要重新授权的权限
                val needRePermission = ArrayList<String>()
                for (name in permission)
                    if (ContextCompat.checkSelfPermission(activity!!, name) != PackageManager.PERMISSION_GRANTED)
                        needRePermission.add(name)
                // Only permissions not yet granted are requested, and the answer arrives in the
                // activity's onRequestPermissionsResult under requestPermissionCode; an empty or
                // fully granted input returns false.
                if (!needRePermission.isEmpty()) {
                    activity!!.requestPermissions(needRePermission.toTypedArray(), requestPermissionCode)
                    return true
                }
            }
        }
        return false
    }
}
