package com.star.sdk.picselection.bean

import android.net.Uri

/**
 * 选中的图片：uri 为原图，cropUri 为裁剪后的图片（未裁剪时为空）
 */
data class LocalMediaBean(val uri: Uri?, val cropUri: Uri? = null)
