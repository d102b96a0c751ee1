/*
 * Wraps AndroidX Activity Result launchers so a ComponentActivity or Fragment can open the content
 * picker for one file or the document picker for several. Both launchers are registered during
 * construction, so the object must be created while the owner is still initializing, before it
 * reaches STARTED; a Fragment that is not yet attached makes requireContext throw. A pick call
 * stores its callback and launches. The result is turned into FileDetails inside the owner's
 * lifecycleScope and handed to the stored callback.
 */
package com.star.sdk.picselection.tools

import android.content.Context
import android.net.Uri

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.star.sdk.picselection.bean.FileDetails

import kotlinx.coroutines.launch

/**
 * 功能：包含文件选择器所有功能，
 *
 * @param owner 支持 ComponentActivity 和 Fragment
 */
class FilePickerUtil(private val owner: Any) {

    // 获取当前上下文
    internal val context: Context = when (owner) {
        is ComponentActivity -> owner  // Activity 直接使用
        is Fragment -> owner.requireContext()  // Fragment 获取 Context
        else -> throw IllegalArgumentException("所有者必须是 ComponentActivity 或 Fragment 类型")
    }

    // 回调函数
    private var onSingleFileSelected: ((FileDetails?) -> Unit)? = null
    internal var onMultipleFilesSelected: ((List<FileDetails>) -> Unit)? = null

    // 声明两个独立的启动器变量
    private var singleFileLauncher: ActivityResultLauncher<String>? = null
    private var multipleFilesLauncher: ActivityResultLauncher<Array<String>>? = null

    /**
     * This block runs only for the two accepted owner types, because the context initializer above
     * already throws for anything else, so both launchers are always assigned once construction
     * succeeds.
     */
    init {
        if (owner is ComponentActivity) {
            // GetContent delivers a null Uri when the user cancels, and handleSingleUri forwards
            // that as a null result.
            singleFileLauncher = owner.registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
                handleSingleUri(uri)
            }

            // OpenMultipleDocuments delivers an empty list on cancel, which reaches the callback
            // as an empty list.
            multipleFilesLauncher = owner.registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
                handleMultipleUris(uris)
            }

        } else if (owner is Fragment) {
            singleFileLauncher = owner.registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
                handleSingleUri(uri)
            }

            multipleFilesLauncher = owner.registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
                handleMultipleUris(uris)
            }
        }
    }

    private fun handleMultipleUris(uris: List<Uri>) {
        // The owner can only be one of the two accepted types, so the Fragment cast holds.
        // lifecycleScope drops the work if the owner is destroyed first, and it runs on the main
        // thread, so the callback does too.
        val scope = when (val owner = this.owner) {
            is ComponentActivity -> {
                owner
            }

            else -> {
                owner as Fragment
            }
        }.lifecycleScope

        scope.launch {
            // URIs for which FileDetails.fromUri yields null are dropped, so the list can be
            // shorter than the selection.
            val result = uris.mapNotNull { uri ->
                FileDetails.fromUri(context, uri)
            }
            onMultipleFilesSelected?.invoke(result)
        }
    }

    private fun handleSingleUri(uri: Uri?) {
        WCommonUtil.wLog("获取到的文件uri:$uri")
        if (uri != null) {
            val scope = when (val owner = this.owner) {
                is ComponentActivity -> {
                    owner
                }

                else -> {
                    owner as Fragment
                }
            }.lifecycleScope

            scope.launch {
                val detail = FileDetails.fromUri(context, uri)
                onSingleFileSelected?.invoke(detail)
            }

        } else {
            // A cancelled pick is reported at once with null, without starting a coroutine.
            onSingleFileSelected?.invoke(null)
        }
    }

    /**
     * 主动选择指定类型的单个文件
     * @param mimeType MIME 类型（默认允许所有类型），可访问getMimetype进行获取
     * @param onResult 结果回调（返回 FileDetails? 对象或 null）
     */
    fun pickFile(
        mimeType: String = "*/*",
        onResult: (FileDetails?) -> Unit
    ) {
        // Only the latest callback is kept, so a second pickFile before the first result arrives
        // sends that result to the newer callback.
        onSingleFileSelected = onResult

        singleFileLauncher?.launch(mimeType)
    }

    /**
     * 主动选择图片文件
     * @param onResult 结果回调
     */
    fun pickImage(onResult: (FileDetails?) -> Unit) {
        pickFile("image/*", onResult)
    }

    /**
     * 主动选择视频文件
     * @param onResult 结果回调
     */
    fun pickVideo(onResult: (FileDetails?) -> Unit) {
        pickFile("video/*", onResult)
    }

    /**
     * 主动选择多个文件
     * @param mimeTypes MIME 类型数组（默认允许所有类型）
     * @param onResult 结果回调（返回 FileDetails 列表）
     */
    fun pickMultipleFiles(
        mimeTypes: Array<String> = arrayOf("*/*"),
        onResult: (List<FileDetails>) -> Unit
    ) {
        onMultipleFilesSelected = onResult

        // mimeTypes becomes the document picker's type filter; BasePictureSelect.getMimetypes
        // produces arrays in this form.
        multipleFilesLauncher?.launch(mimeTypes)
    }
}
