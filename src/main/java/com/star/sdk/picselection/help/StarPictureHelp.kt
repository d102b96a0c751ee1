/*
 * Wraps the picture selector in two entry points that return a base64 string through
 * PicOnSelectCallbackListener. Each method builds an inner PicOnResultCallbackListener that turns
 * the picked LocalMediaBean into base64 and maps the outcome to a code: -2 with a message when the
 * bean is null, -1 when conversion gives an empty string, and 20000 otherwise. Selector failures
 * pass their own code through with an empty message. selectAvatarPic always crops and reads the
 * cropped URI, while selectImage does not crop and instead downscales the original URI to the
 * given bounds.
 */
package com.star.sdk.picselection.help

import android.app.Activity
import android.text.TextUtils
import com.star.sdk.picselection.bean.LocalMediaBean
import com.star.sdk.picselection.listener.PicOnResultCallbackListener
import com.star.sdk.picselection.listener.PicOnSelectCallbackListener
import com.star.sdk.picselection.pic.PictureBuild
import com.star.sdk.picselection.pic.PictureSelection
import com.star.sdk.picselection.tools.PictureUtils
import com.star.sdk.picselection.tools.WCommonUtil.wLog
import com.star.union.network.ErrorCode

/**
 * 文件描述：组件帮助类
 */
object StarPictureHelp {

    /**
     * 选择头像，type为1时拍照，否则从相册选择，结果裁剪后转为base64
     */
    fun selectAvatarPic(act: Activity, type: Int, outPutX: Int, outPutY: Int, listener: PicOnSelectCallbackListener) {
        val onResultCallbackListener = object : PicOnResultCallbackListener {
            override fun onResult(bean: LocalMediaBean?) {
                if (bean == null) {
                    listener.onResult(-2, "结果为空", null)
                    return
                }
                // Reads cropUri, the cropped output, because the builder below turns cropping on;
                // the uncropped uri is ignored on this path.
                val base64Str = PictureUtils.imageToBase64(act, bean.cropUri)
                wLog("图片裁剪压缩后：${base64Str}")
                listener.onResult(if (TextUtils.isEmpty(base64Str)) -1 else ErrorCode.Server.SUCCESS.code, "", base64Str)
            }

            override fun onFailure(code: Int, msg: String?) {
                wLog("从相机拍照失败code：${code}>>>msg:${msg}")
                listener.onResult(code, "", null)
            }
        }
        // One built selector, carrying the caller's crop size, serves both the camera branch and
        // the album branch.
        val selection = PictureSelection.pictureBuild(act).setCropXY(outPutX, outPutY)
            .isCrop(true)
            .setMimeType(PictureBuild.MIMETYPE_IMAGE)
            .build()

        if (type == 1) {
            selection.openCamera(onResultCallbackListener)
            return
        }

        // Any type other than 1, such as 0, 2 or a negative value, opens the album.
        selection.openPhoto(null, onResultCallbackListener)
    }

    /**
     * 选择图片，type为"1"时拍照，"2"时从相册选择，结果按最大宽高压缩后转为base64
     */
    fun selectImage(act: Activity, type: String, maxWidth: Int, maxHeight: Int, listener: PicOnSelectCallbackListener) {
        val onResultCallbackListener = object : PicOnResultCallbackListener {
            override fun onResult(bean: LocalMediaBean?) {
                if (bean == null) {
                    listener.onResult(-2, "结果为空", null)
                    return
                }

                // Uses the original uri, because the selectors opened from this method never
                // enable cropping.
                val base64Str = PictureUtils.compressBitmapByResolutionBase64(act, bean.uri, maxWidth, maxHeight)
                listener.onResult(if (TextUtils.isEmpty(base64Str)) -1 else ErrorCode.Server.SUCCESS.code, "", base64Str)
            }

            override fun onFailure(code: Int, msg: String?) {
                wLog("从相机拍照失败code：${code}>>>msg:${msg}")
                listener.onResult(code, "", null)
            }
        }

        // A string other than "1" or "2" matches neither branch, so nothing opens and the listener
        // is never called.
        when (type) {
            "1" -> openCamera(act, onResultCallbackListener)
            "2" -> openPhoto(act, onResultCallbackListener)
        }
    }

    private fun openCamera(act: Activity, listener: PicOnResultCallbackListener) {
        PictureSelection.pictureBuild(act).build().openCamera(listener)
    }

    private fun openPhoto(act: Activity, listener: PicOnResultCallbackListener) {
        PictureSelection.pictureBuild(act)
            .setMimeType(PictureBuild.MIMETYPE_IMAGE)
            .build().openPhoto(null, listener)
    }

}
