/*
 * Reads a picture from a URI into Base64 text, either byte for byte or scaled down to fit given
 * bounds; a picture that cannot be read gives null.
 */
package com.star.sdk.picselection.tools

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import java.io.ByteArrayOutputStream

object PictureUtils {

    fun imageToBase64(act: Activity, uri: Uri?): String? {
        if (uri == null) return null
        return try {
            act.contentResolver.openInputStream(uri)?.use { Base64.encodeToString(it.readBytes(), Base64.NO_WRAP) }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The picture shrunk, aspect kept, until it fits maxWidth x maxHeight (never enlarged), as JPEG.
     */
    fun compressBitmapByResolutionBase64(act: Activity, uri: Uri?, maxWidth: Int, maxHeight: Int): String? {
        if (uri == null) return null
        return try {
            val bitmap = act.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return null
            val scale = minOf(1f, maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height)
            val scaled = Bitmap.createScaledBitmap(bitmap, maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), true)
            val out = ByteArrayOutputStream()
            scaled.compress(Bitmap.CompressFormat.JPEG, 80, out)
            Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
        } catch (e: Exception) {
            null
        }
    }
}
