/*
 * PictureSelection implements it and acts only on its camera and album request codes.
 */
package com.star.sdk.picselection.listener

import android.content.Intent

/**
 * 转发 activity 的 onActivityResult
 */
interface PicOnActivityResult {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
