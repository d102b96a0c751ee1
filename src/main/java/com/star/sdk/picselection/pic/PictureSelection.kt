/*
 * Takes a picture with the camera or picks one from the album and hands it to a
 * PicOnResultCallbackListener as a LocalMediaBean, cropped to the build's output size when the
 * build asks for cropping. A host activity cannot pass its activity and permission results on, so
 * by default each request moves into ApplyPermissionActivity, which hands this selection its own
 * results through onActivityResult and onRequestPermissionsResult. The camera answers with its
 * thumbnail picture, which is kept in the cache folder; the album answers with the picture's URI.
 */
package com.star.sdk.picselection.pic

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import com.star.sdk.picselection.bean.LocalMediaBean
import com.star.sdk.picselection.listener.PicOnActivityResult
import com.star.sdk.picselection.listener.PicOnRequestPermissionsResult
import com.star.sdk.picselection.listener.PicOnResultCallbackListener
import com.star.sdk.picselection.permission.ApplyPermissionActivity
import com.star.sdk.picselection.tools.WCommonUtil.hasPermissionDeclared
import java.io.File
import java.io.FileOutputStream

class PictureSelection : BasePictureSelect {

    companion object {
        const val CODE_CANCEL = -3
        const val CODE_NO_APP = -4
        const val CODE_PERMISSION_DENIED = -5
        const val CODE_FAILED = -6
        private const val REQUEST_CAMERA = 0x1101
        private const val REQUEST_ALBUM = 0x1102
        private const val REQUEST_CAMERA_PERMISSION = 0x1103

        fun pictureBuild(act: Activity): PictureBuild = PictureBuild(act)
    }

    constructor(activity: Activity) {
        setAct(activity)
    }

    constructor(fragment: Fragment) {
        fragment.getActivity()?.let { setAct(it) }
    }

    /**
     * The options of the build that made this selection, set by PictureBuild.build.
     */
    internal var pictureBuild: PictureBuild? = null

    /**
     * True while requests still have to move into ApplyPermissionActivity.
     */
    private var activityOpen = true

    var picOnResultCallbackListener: PicOnResultCallbackListener? = null
        private set

    fun setAct(act: Activity) {
        activity = act
        context = act
    }

    fun setActivityOpen(activityOpen: Boolean) {
        this.activityOpen = activityOpen
    }

    fun openCamera(listener: PicOnResultCallbackListener) {
        picOnResultCallbackListener = listener
        if (activityOpen) {
            ApplyPermissionActivity.setPictureSelection(this)
            ApplyPermissionActivity.start(context, 0)
            return
        }
        if (!hasCamera()) {
            listener.onFailure(CODE_NO_APP, "no camera")
            return
        }
        // A camera permission the app declares must be granted before the camera app may run.
        if (context.hasPermissionDeclared(Manifest.permission.CAMERA) == true
            && requestPermission(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)) {
            return
        }
        launchCamera()
    }

    private fun launchCamera() {
        activity!!.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA)
    }

    fun openPhoto(act: Activity?, listener: PicOnResultCallbackListener) {
        picOnResultCallbackListener = listener
        if (activityOpen) {
            ApplyPermissionActivity.setPictureSelection(this)
            ApplyPermissionActivity.start(context, 1)
            return
        }
        if (!hasAlbumApp()) {
            listener.onFailure(CODE_NO_APP, "no album app")
            return
        }
        val intent = Intent(Intent.ACTION_PICK)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, getMimetype(pictureBuild?.getMimeType() ?: PictureBuild.MIMETYPE_IMAGE))
        (act ?: activity!!).startActivityForResult(intent, REQUEST_ALBUM)
    }

    val onRequestPermissionsResult = object : PicOnRequestPermissionsResult {
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CAMERA_PERMISSION) return
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                launchCamera()
            } else {
                picOnResultCallbackListener?.onFailure(CODE_PERMISSION_DENIED, "camera permission denied")
            }
        }
    }

    val onActivityResult = object : PicOnActivityResult {
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM) return
            val listener = picOnResultCallbackListener ?: return
            if (resultCode != Activity.RESULT_OK || data == null) {
                listener.onFailure(CODE_CANCEL, "cancelled")
                return
            }
            try {
                val uri = if (requestCode == REQUEST_CAMERA) {
                    save(data.extras?.get("data") as Bitmap, "star_pic_camera.jpg")
                } else {
                    data.data!!
                }
                listener.onResult(LocalMediaBean(uri, if (pictureBuild?.isCrop == true) crop(uri) else null))
            } catch (e: Exception) {
                listener.onFailure(CODE_FAILED, e.toString())
            }
        }
    }

    /**
     * The largest centred part of the picture with the output's aspect ratio, scaled to the
     * build's crop output size.
     */
    private fun crop(source: Uri): Uri {
        val build = pictureBuild!!
        val bitmap = context!!.contentResolver.openInputStream(source)!!.use { BitmapFactory.decodeStream(it) }
        val scale = minOf(bitmap.width.toFloat() / build.cropOutputX, bitmap.height.toFloat() / build.cropOutputY)
        val width = (build.cropOutputX * scale).toInt()
        val height = (build.cropOutputY * scale).toInt()
        val part = Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, (bitmap.height - height) / 2, width, height)
        return save(Bitmap.createScaledBitmap(part, build.cropOutputX, build.cropOutputY, true), "star_pic_crop.jpg")
    }

    private fun save(bitmap: Bitmap, name: String): Uri {
        val file = File(context!!.cacheDir, name)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, pictureBuild?.getQuality() ?: 20, it) }
        return Uri.fromFile(file)
    }
}
