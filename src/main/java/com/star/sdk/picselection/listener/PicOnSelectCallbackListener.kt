package com.star.sdk.picselection.listener

/**
 * 选择结果：code 为 20000 时 data 为图片的 base64
 */
interface PicOnSelectCallbackListener {
    fun onResult(code: Int, message: String?, data: String?)
}
