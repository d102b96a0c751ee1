/*
 * Builds a description of a picked file (name, size, MIME type, suffix and a readable File) from
 * either a filesystem path or a content Uri, and derives display text, icons, type checks and
 * cache names from it. The two suspend factories do their resolver queries and stream work on the
 * IO dispatcher and always return a new instance, or null for unusable input. For Uri input the
 * `file` field holds the temp file from PictureUtils.createTempFileFromUri, so later deleteFile
 * and cache checks act on that file. The instance has two pieces of mutable state: `file`, which
 * deleteFile clears, and `cacheFileName`, which is computed on first use and then reused.
 */
package com.star.sdk.picselection.bean

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.star.sdk.picselection.R
import com.star.sdk.picselection.tools.PictureUtils
import com.star.sdk.picselection.tools.WCommonUtil
import java.io.File
import java.security.NoSuchAlgorithmException
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 文件信息
 */
data class FileDetails(
    val uri: Uri? = null,
    val locPath:String?=null,
    val fileName: String?,
    val size: Long?=0,
    val mimeType: String?=null,
    val fileSuffix: String?=null,
    var loadUrl:String?=null,
    var preLoadUrl:String?=null,
    var file: File?=null,

    private var cacheFileName: String?=null,

    ) {

    companion object {

        suspend fun fromUri(context: Context, path: Any?): FileDetails? {
            // A String becomes (null, File) and a Uri becomes (uri, null). Any other type,
            // including null, returns null before switching threads.
            val (uri, file: File?) = when (path) {
                is String -> File(path).let {
                    // A missing path ends the call here with null, so later steps can assume a
                    // File input exists.
                    if (!it.exists()) {
                        WCommonUtil.wLog("文件不存在: $path")
                        return null
                    }

                    null to it
                }

                is Uri -> path to null
                else -> return null
            }

            // The resolver query, stream reads and temp-file creation block, so they run on the IO
            // dispatcher.
            return withContext(Dispatchers.IO) {
                val contentResolver = context.contentResolver
                // Prefers the Uri path, then the absolute file path, and falls back to an empty
                // string.
                val orgPath = uri?.path ?: file?.absolutePath ?: ""
                // 获取基础元数据
                val (displayName, size) = uri?.let {
                    var name: String? = null
                    var size = -1L

                    // With a null projection all columns come back, but only the first row is
                    // read. If a column is missing or its size is SQL NULL, the name stays null
                    // and the size stays -1.
                    contentResolver.query(
                        it,
                        null,
                        null,
                        null,
                        null
                    )?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            // 获取文件名
                            name = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                                .takeIf { idx -> idx != -1 }
                                ?.let { idx -> cursor.getString(idx) }

                            // 获取文件大小
                            size = cursor.getColumnIndex(OpenableColumns.SIZE)
                                .takeIf { idx -> idx != -1 && !cursor.isNull(idx) }
                                ?.let { idx -> cursor.getLong(idx) }
                                ?: -1L
                        }
                    }

                    name to size
                } ?: (null to -1L)

                // 文件扩展名处理
                val fileName = displayName ?: uri?.lastPathSegment ?: file?.name ?: "unknown"
                // The empty default means "report.final.pdf" gives "pdf", while "README" gives "".
                val fileExtension = fileName.substringAfterLast('.', "")
                // MIME类型检测
                val mimeType = uri?.let { contentResolver.getType(it) }
                // Only Uri input produces a temp file. Path input keeps the caller's File
                // unchanged.
                val tempFile = uri?.let {
                    PictureUtils.createTempFileFromUri(
                        it,
                        context,
                        fileName
                    )
                }
                // -1 means no size is known yet. It can stay -1 if the stream fallback returns
                // null or throws.
                var fileSizeArgs = size
                // 备用大小获取方式
                if (fileSizeArgs == -1L && uri != null) {
                    // InputStream.available() reports the bytes readable without blocking, which
                    // the stream may report as less than the full length.
                    try {
                        contentResolver.openInputStream(uri)?.use {
                            fileSizeArgs = it.available().toLong()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (fileSizeArgs == -1L && file != null) {
                    fileSizeArgs = file.length()
                }

                val filePath: File? = tempFile ?: file
                // The MIME type is resolved in order: resolver type, then PictureUtils on the
                // file, then MimeTypeMap on the lower-cased extension, then "file/<ext>". For
                // example, "notes.TXT" with no earlier match looks up "txt".
                val finalMimeType = mimeType ?: run {
                    filePath?.let { target ->
                        PictureUtils.getMimeType(target)
                    } ?: MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(fileExtension.lowercase(Locale.getDefault()))
                        ?: "file/${fileExtension}"
                }

                // An empty extension falls back to the MIME subtype, so "image/jpeg" gives "jpeg".
                // The synthetic "file/" gives an empty suffix.
                var finalFileExtension:String?= if(fileExtension.isEmpty()) {
                    finalMimeType?.split("/")?.getOrNull(1)
                }else {
                    fileExtension
                }

                WCommonUtil.wLog("文件选取-uri:${uri}\norgPath:${orgPath}\nmimeType:${finalMimeType}\nfileSuffix:${finalFileExtension}\nfileName:${fileName}\nfileExtension:${fileExtension}\nsize:${fileSizeArgs}\nfilePath:${filePath?.absolutePath}")
                // preLoadUrl, loadUrl and cacheFileName stay at their defaults. Callers fill in
                // the URLs later.
                FileDetails(
                    uri = uri,
                    locPath=orgPath,
                    file= filePath,
                    fileName = fileName,
                    size = fileSizeArgs,
                    mimeType = finalMimeType,
                    fileSuffix = finalFileExtension
                )
            }
        }
        
        /**
         * Every input is treated as a Uri, and a String is parsed without any existence check.
         * Unlike fromUri, this always creates a temp file and never falls back to File.length().
         */
        suspend fun fromUriV1(context: Context, path: Any?): FileDetails? {
            // The String branch runs first. A Uri input fails the `as? String` cast, yields null
            // and falls through to the `as? Uri` cast.
            val uri = (path as? String)?.let { uriStr ->
                Uri.parse(uriStr)
            } ?: (path as? Uri)
            if (uri==null) return null
            return withContext(Dispatchers.IO) {

                val contentResolver = context.contentResolver
                val orgPath = uri.path
                // 获取基础元数据
                var displayName: String? = null
                var size = -1L

                contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        // 获取文件名
                        displayName = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                            .takeIf { it != -1 }
                            ?.let { cursor.getString(it) }

                        // 获取文件大小
                        size = cursor.getColumnIndex(OpenableColumns.SIZE)
                            .takeIf { it != -1 && !cursor.isNull(it) }
                            ?.let { cursor.getLong(it) } ?: -1L
                    }
                }

                // 文件扩展名处理
                val fileName = displayName ?: uri.lastPathSegment ?: "unknown"
                // MIME类型检测
                val type = contentResolver.getType(uri)
                val fileExtension = fileName.substringAfterLast('.', "")
                var fileSize = size
                // 备用大小获取方式
                if (fileSize == -1L) {
                    try {
                        contentResolver.openInputStream(uri)?.use {
                            fileSize = it.available().toLong()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // The temp file is created after the size fallback, so its length never feeds into
                // fileSize.
                val filePath = PictureUtils.createTempFileFromUri(
                    uri,
                    context,
                    fileName
                )

                // This uses the same fallback order as fromUri. Here `type` comes straight from
                // the resolver.
                val mimeType = type ?: filePath?.let { PictureUtils.getMimeType(it) }
                    ?: MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(fileExtension.lowercase(Locale.getDefault()))
                    ?: "file/${fileExtension}"

                // An extensionless name borrows the subtype, so "video/mp4" gives "mp4".
                val finalFileExtension:String?= if (fileExtension.isEmpty()) {
                    mimeType.split("/").getOrNull(1)
                } else {
                    fileExtension
                }

                WCommonUtil.wLog("文件选取-uri:${uri}\norgPath:${orgPath}\nmimeType:${mimeType}\nfileSuffix:${finalFileExtension}\nfileName:${fileName}\nfileExtension:${fileExtension}\nsize:${fileSize}\nfilePath:${filePath?.absolutePath}")
                FileDetails(
                    uri = uri,
                    locPath=orgPath,
                    file= filePath,
                    fileName = fileName,
                    size = fileSize,
                    mimeType = mimeType,
                    fileSuffix = finalFileExtension
                )
            }
        }
    }

    /**
     * 获取文件图标
     */
    val fileIcon: Int
        get() = if (isImage) {
            R.mipmap.star_chat_file_img
        } else if (isVideo) {
            R.mipmap.star_chat_file_video
        } else if (isXlsx) {
            R.mipmap.star_chat_file_xls_icon
        } else if (isDocx) {
            R.mipmap.star_chat_file_word
        } else if (isTxt) {
            R.mipmap.star_chat_file_txt
        } else if (isPpt) {
            R.mipmap.star_chat_file_ppt
        } else if (isPdf) {
            R.mipmap.star_chat_file_pdf
        } else if (isRtf) {
            R.mipmap.star_chat_file_rtf

        } else {
            R.mipmap.star_chat_file_unknown
        }

    /**
     * 获取不带后缀的文件名
     */
    val showFileName: String
        get() = fileName?.substringBeforeLast('.') ?: ""
    /**
     * 获取文件后缀
     */
    val showFileSuffix: String
        get() = if (fileSuffix != null && fileSuffix.startsWith(".")) {
            // A suffix that already starts with a dot is kept as is. Otherwise a dot is prefixed,
            // so "pdf" gives ".pdf".
            fileSuffix
        } else {
            ".${fileSuffix}"
        }


    /**
     * 获取文件大小(MB)
     */
    val sizeMb:Long
        get() = (size?:0L) / 1024 / 1024

    /**
     * 是否是Pdf
     */
    val isPdf: Boolean
        get() = "pdf".equals(fileSuffix, true)

    /**
     * 是否是Excel
     */
    val isXlsx: Boolean
        get() = "xlsx".equals(fileSuffix, true) || "xls".equals(fileSuffix, true) || "csv".equals(fileSuffix, true)

    /**
     * 是否是Word
     */
    val isDocx: Boolean
        get() = "docx".equals(fileSuffix, true) || "doc".equals(fileSuffix, true)

    /**
     * 是否是Txt
     */
    val isTxt: Boolean
        get() = "txt".equals(fileSuffix, true)

    /**
     * 是否是Ppt
     */
    val isPpt: Boolean
        get() = "ppt".equals(fileSuffix, true) || "pptx".equals(fileSuffix, true)

    /**
     * 是否是Rtf
     */
    val isRtf: Boolean
        get() = "rtf".equals(fileSuffix, true)


    /**
     * 文件是否是图片
     */
    val isImage: Boolean
        get() = mimeType != null && mimeType.startsWith("image")

    /**
     * 文件是否是视频
     */
    val isVideo: Boolean
        get() = mimeType != null && mimeType.startsWith("video")



    /**
     * 获取文件大小显示
     */
    val showInfo: String
        get() {
            // The suffix is prepended only when non-empty, for example "pdf·" followed by the
            // formatted size.
            var result = WCommonUtil.formatByte(size)
            if (fileSuffix != null && !fileSuffix.isEmpty()) {
                result = "$fileSuffix·$result"
            }
            return result
        }

    /**
     * Images and videos are accepted by MIME type first. Other files pass if their suffix ends
     * with any listed entry in any case, so "x" matches both "docx" and "XLSX". A null suffix never matches.
     */
    fun isAllowFileTypes(allowFileTypes: List<String>,isAllowImage:Boolean=true,isAllowVideo:Boolean=true): Boolean {
        if(isAllowImage && isImage){
            return true
        }
        if(isAllowVideo && isVideo){
            return true
        }
        allowFileTypes.forEach{type->
            fileSuffix?.let{
                if (it.endsWith(type, true)) {
                    return true
                }
            }
        }
        return false
    }


    /**
     * 是否超过最大限制
     */
    fun isMaxFileSize(maxSize: Int): Boolean {

        // Compared in bytes, so a 10.9 MB file (11429478 bytes) is over a limit of 10. A size of
        // -1 counts as 0.
        return (size ?: 0L).let {
            it > maxSize * 1024L * 1024
        }

    }

    /**
     * The reference is captured before `file` is cleared. Deletion runs later on GlobalScope, but
     * the field is null as soon as this returns.
     */
    fun deleteFile() {
        // 先保存引用，避免协程执行前文件被置空
        val target = file
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    WCommonUtil.wLog("准备删除文件: ${target?.absolutePath}")
                    // File.delete() returns false instead of throwing when deletion fails, and
                    // that result is ignored, so the success log is written either way.
                    target?.delete()
                    WCommonUtil.wLog("文件删除成功")
                } catch (e: Exception) {
                    e.printStackTrace()
                    WCommonUtil.wLog("文件删除异常: ${e.message}")
                }
            }
        }
        file = null
    }

    /**
     * 是否存在缓存文件
     */
    @Throws(NoSuchAlgorithmException::class)
    fun isCacheFile(context:Context):Boolean{
        // Checks only the app's cacheDir, under the name from getCacheFileName.
        val cacheDir = context.cacheDir
        val cacheFile = File(cacheDir, getCacheFileName())
        return cacheFile.exists()
    }



    /**
     * 获取缓存文件名
     */
    @Throws(NoSuchAlgorithmException::class)
    fun getCacheFileName(): String? {
        // The name is computed once and then reused. For "photo.jpg" with suffix "jpg" it is the
        // MD5 of "photo" followed by ".jpg".
        if (cacheFileName == null) {
            cacheFileName = WCommonUtil.toMD5(showFileName) + showFileSuffix
        }
        // After the assignment above, cacheFileName is non-null, so the fileName fallback is not
        // reached.
        return cacheFileName ?: fileName
    }

    /**
     * 获取下载信息
     */
    val downFileInfo: FileDetails
        get() {

            // The copy drops uri, file, preLoadUrl and cacheFileName, so it recomputes its own
            // cache name and cannot delete this instance's file.
            return FileDetails(
                fileName = fileName,
                locPath = this.locPath,
                size=size,
                mimeType = this.mimeType,
                loadUrl = loadUrl,
                fileSuffix = this.fileSuffix
            )
        }


}
