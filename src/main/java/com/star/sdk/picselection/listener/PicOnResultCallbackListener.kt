/*
 * PictureSelection sends onFailure these codes: -3 cancelled, -4 no app, -5 permission denied and
 * -6 failed.
 */
package com.star.sdk.picselection.listener

import com.star.sdk.picselection.bean.LocalMediaBean

/**
 * 图片选择器的结果：选中的图片或失败码
 */
interface PicOnResultCallbackListener {
    fun onResult(bean: LocalMediaBean?)

    fun onFailure(code: Int, msg: String?)
}
