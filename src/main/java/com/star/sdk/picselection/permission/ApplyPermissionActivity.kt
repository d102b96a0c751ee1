/*
 * Runs a picker flow inside its own activity, because activity results and permission results
 * arrive only at an activity; this class routes them back to a PictureSelection. The caller first
 * stores a selection with setPictureSelection and then calls start. onCreate binds that selection
 * to this activity, copies its callbacks, and opens the camera for type 0 or the album for type 1.
 * Results that arrive later go to the copied callbacks, and the final success or failure reaches
 * the selection's listener before the activity finishes.
 */
package com.star.sdk.picselection.permission

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.star.sdk.picselection.bean.LocalMediaBean
import com.star.sdk.picselection.listener.PicOnActivityResult
import com.star.sdk.picselection.listener.PicOnRequestPermissionsResult
import com.star.sdk.picselection.listener.PicOnResultCallbackListener
import com.star.sdk.picselection.pic.PictureSelection
import com.star.sdk.picselection.tools.WCommonUtil.wLog

/**
 * 文件描述：因为有一些回调需要在activity中才能监听到
 */
class ApplyPermissionActivity : AppCompatActivity() {

    companion object {
        /**
         * Held statically between setPictureSelection and onCreate and never reset here, so a
         * later start without a new set reuses the previous selection.
         */
        @SuppressLint("StaticFieldLeak")
        private var pictureSelection: PictureSelection? = null
        fun setPictureSelection(pic: PictureSelection) {
            pictureSelection = pic
        }

        fun start(context: Context?, type: Int) {
            val intent = Intent(context, ApplyPermissionActivity::class.java)
            // NEW_TASK allows start to be called from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("type", type)
            context?.startActivity(intent)
        }
    }

    private val type: Int by lazy {
        // Falls back to -1 when the extra is missing, and onCreate then launches nothing.
        intent.getIntExtra("type", -1)
    }
    private var listener: PicOnResultCallbackListener? = null
    private var onActivityResult: PicOnActivityResult? = null
    private var onRequestPermissionsResult: PicOnRequestPermissionsResult? = null
    /**
     * Wraps the caller's listener so the activity finishes after either outcome, even when no
     * listener was copied.
     */
    private val onResultCallbackListener = object : PicOnResultCallbackListener {
        override fun onResult(bean: LocalMediaBean?) {
            wLog("图片选择成功的回调：${bean}")
            listener?.onResult(bean)
            finish()
        }

        override fun onFailure(code: Int, msg: String?) {
            wLog("图片选择失败的回调：${code}\nmsg:${msg}")
            listener?.onFailure(code, msg)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            // Runs before super.onCreate; any exception is only printed, so the activity still
            // starts.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onCreate(savedInstanceState)
        // If no selection was stored, nothing is launched and the activity stays open without
        // finishing.
        pictureSelection?.run {
            setAct(this@ApplyPermissionActivity)
            this@ApplyPermissionActivity.listener = picOnResultCallbackListener
            setActivityOpen(false)
            this@ApplyPermissionActivity.onActivityResult = this.onActivityResult
            this@ApplyPermissionActivity.onRequestPermissionsResult = this.onRequestPermissionsResult
            if (type == 0) {
                openCamera(onResultCallbackListener)
            } else if (type == 1) {
                openPhoto(this@ApplyPermissionActivity, onResultCallbackListener)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        wLog("收到图片选择的回调requestCode：${requestCode}>>resultCode:${resultCode}>>>data:${data}")
        // Forwards only to the callback copied in onCreate; when that is null the result is
        // dropped.
        this.onActivityResult?.onActivityResult(requestCode, resultCode, data)
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        wLog("收到权限申请的回调：${requestCode}")
        this.onRequestPermissionsResult?.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )
    }
}
