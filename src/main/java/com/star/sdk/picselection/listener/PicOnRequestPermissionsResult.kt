/*
 * PictureSelection implements it and launches the camera only when every camera-permission result
 * is granted.
 */
package com.star.sdk.picselection.listener

/**
 * 转发 activity 的 onRequestPermissionsResult
 */
interface PicOnRequestPermissionsResult {
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
}
