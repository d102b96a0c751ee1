/*
 * Attaches a headless fragment to a host so that runtime permission requests and activity launches
 * can be made from it and their results delivered to listeners. Each init overload creates the
 * fragment, stores an optional listener and adds it under the tag "permission". requestPermission
 * and startActivityForResult do nothing until onAttach has set mActivity and the fragment is
 * added. requestPermission asks only for permissions that are not yet granted and reports through
 * CheckRequestPermissionsListener. startActivityForResult stores a PicOnActivityResult that
 * onActivityResult later forwards to. Each call replaces the stored listener or callback, so only
 * one pending request is tracked at a time.
 */
package com.star.sdk.picselection.permission

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.star.sdk.picselection.listener.PicOnActivityResult
import com.star.sdk.picselection.tools.WCommonUtil.wLog

/**
 * 权限申请帮助类
 */
class PermissionFragment : Fragment() {
    companion object {
        private const val fragmentTag = "permission"

        /**
         * 添加帮助类
         * @param activity 宿主activity
         */
        fun init(
            activity: AppCompatActivity,
            listener: CheckRequestPermissionsListener? = null
        ) = PermissionFragment().apply {
            // Set before the fragment is added; a later requestPermission replaces it with its own
            // argument, even when that argument is null.
            this.listener = listener
            activity.supportFragmentManager.q()
                .d(this@apply, fragmentTag)
                .g()
        }

        /**
         * 添加帮助类
         * @param fragment 宿主fragment
         */
        fun init(fragment: Fragment, listener: CheckRequestPermissionsListener? = null) =
            PermissionFragment().apply {
                this.listener = listener
                fragment.childFragmentManager.q()
                    .d(this@apply, fragmentTag)
                    .g()
            }

        /**
         * 添加帮助类
         * @param fragment 宿主activity
         */
        fun init(
            fragment: FragmentActivity,
            listener: CheckRequestPermissionsListener? = null
        ) = PermissionFragment().apply {
            this.listener = listener
            fragment.supportFragmentManager.q()
                .d(this@apply, fragmentTag)
                .g()
        }
    }

    /**
     * 缓存宿主context
     */
    private var mActivity: Activity? = null

    /**
     * 申请码
     */
    private var requestPermissionCode = 1000

    /**
     * 申请的权限
     */
    private var applyPermission: Array<out String>? = null

    /**
     * 回调监听
     */
    private var listener: CheckRequestPermissionsListener? = null

    /**
     * Set by startActivityForResult and used for every later onActivityResult until the next call
     * replaces it.
     */
    private var onActivityResult: PicOnActivityResult? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        wLog(
            "Fragment 回调 onActivityResult>>>requestCode:" +
                    "$requestCode>>>resultCode:${resultCode}\ndata:$data"
        )
        this.onActivityResult?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host context is not an Activity.
        this.mActivity = context as Activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, with its stored listener, code and callback, across configuration
        // changes of the host.
        retainInstance = true
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing it makes requestPermission and startActivityForResult return early while the
        // fragment is detached.
        this.mActivity = null
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        wLog("收到权限回调通知>>requestCode:${requestCode}\npermissions:${permissions}\ngrantResults:${grantResults}")
        //判断客户端回调是不是我这次申请发起的
        if (requestCode == requestPermissionCode) {
            //如果不是我这次发起的，就无视
            // An interrupted request delivers empty arrays: a cancellation, so nothing was granted.
            if (permissions.isEmpty()) {
                listener?.onPermissionDenied(applyPermission ?: permissions)
                return
            }
            val receiver = mutableListOf<String>()
            // Assumes grantResults lines up index by index with permissions; receiver collects
            // every entry that was not granted.
            permissions.forEachIndexed { index, s ->
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    receiver.add(s)
                    wLog("${permissions[index]}----Fragment 权限被拒绝")
                }
            }
            // Reached with at least one permission, so this branch means every one was granted.
            if (receiver.size == 0) {
                // Passes applyPermission, the subset actually requested, rather than the array the
                // caller gave.
                listener?.onAllPermissionOk(applyPermission)
            } else {
                //Android 14及以上，请求码2012时只要READ_MEDIA_VISUAL_USER_SELECTED已授权即视为通过
                if (Build.VERSION.SDK_INT >= 34) {
                    // Example: on API 34 with code 2012, if READ_MEDIA_IMAGES is denied but
                    // READ_MEDIA_VISUAL_USER_SELECTED is granted, the latter is missing from
                    // receiver, so aaa is null and success is reported; if it is also denied, the
                    // full denied list is reported.
                    if (2012 == requestCode) {
                        val aaa = receiver.firstOrNull { it == "android.permission.READ_MEDIA_VISUAL_USER_SELECTED" }
                        if (aaa != null) {
                            listener?.onPermissionDenied(receiver.toTypedArray())
                        } else {
                            listener?.onAllPermissionOk(applyPermission)
                        }
                        return
                    }
                }
                listener?.onPermissionDenied(receiver.toTypedArray())
            }
        }
    }

    fun requestPermission(
        permission: Array<String>,
        requestCode: Int = requestPermissionCode,
        listener: CheckRequestPermissionsListener? = null
    ) {
        //先判断是不是能进行权限申请
        if (mActivity == null || isAdded.not()) return
        this.listener = listener
        // Stored so that onRequestPermissionsResult can ignore results carrying other codes.
        requestPermissionCode = requestCode
        //判断权限是不是都授权过
        val arrayList = arrayListOf<String>()
        // Example: asking for camera and storage when camera is already granted puts only storage
        // in arrayList and requests just that one.
        permission.forEach {
            if (ContextCompat.checkSelfPermission(requireActivity(), it)
                != PackageManager.PERMISSION_GRANTED
            ) {
                arrayList.add(it)
            }
        }
        if (arrayList.isEmpty().not()) {
            applyPermission = arrayList.toTypedArray()
            requestPermissions(applyPermission!!, requestPermissionCode)
            return
        }
        // When everything is already granted, the callback fires at once with the full input
        // array, and applyPermission keeps its earlier value.
        listener?.onAllPermissionOk(permission)
    }

    /**
     * 带回调的startActivityForResult，启动时出现异常则回调RESULT_CANCELED
     */
    fun startActivityForResult(
        intent: Intent,
        requestCode: Int,
        callback: PicOnActivityResult?
    ) {
        // 先判断本身的fragment初始化好了没
        if (mActivity == null || isAdded.not()) return
        wLog(
            "Fragment 回调 startActivityForResult" +
                    ">>>requestCode:${requestCode}\nintent:${intent}"
        )
        // Stored before the checks below, so even a launch that fails leaves it in place for later
        // results.
        this.onActivityResult = callback

        // Pre-check to see if an activity exists that can handle the intent.
        if (mActivity!!.packageManager.resolveActivity(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY
            ) == null
        ) {
            wLog(
                "启动失败：没有找到可以处理此Intent的Activity. Intent: $intent"
            )
            this.onActivityResult?.onActivityResult(requestCode, Activity.RESULT_CANCELED, null)
            return
        }
        // If the intent's component is explicitly set to a non-exported activity,
        // this will throw a SecurityException. The try-catch block will prevent the crash.
        try {
            // Both catch blocks report RESULT_CANCELED with null data through the stored callback,
            // so the caller still receives exactly one result.
            super.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            // Handle the case where no activity can handle the intent.
            wLog("启动失败 startActivityForResult (ActivityNotFoundException)：$e")
            this.onActivityResult?.onActivityResult(requestCode, Activity.RESULT_CANCELED, null)
        } catch (e: Exception) {
            // Catch other potential exceptions.
            wLog("启动失败 startActivityForResult (General Exception)：$e")
            this.onActivityResult?.onActivityResult(requestCode, Activity.RESULT_CANCELED, null)
        }
    }
}
