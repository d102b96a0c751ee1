/*
 * Counts activities that are started but not yet stopped, and uses that count to tell when the app
 * enters the foreground or background. It reports each such change to StarDataManage, along with
 * the first activity created while nothing is visible and every activity destruction.
 */
package com.star.sdk.data

import android.app.Activity
import android.app.Application
import android.os.Bundle

class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
    //记录当前前台Activity的数量，如果应用切换到后台，这个值将为0
    private var activityCount = 0
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        DeviceInfo.logInfo("Activity 创建时的回调方法activityCount:" + activityCount)
        // The count is only raised in onActivityStarted, so it is still 0 here for the very first
        // activity. If another activity is already visible, creating a new one (count 1) is not
        // reported.
        if (activityCount == 0) {
            //当前没有可见的Activity时通知StarDataManage
            StarDataManage.getInstance()?.onActivityCreated(0, activity.intent)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        activityCount++
        val enteredForeground = activityCount <= 1
        DeviceInfo.logInfo("Activity 可见时的回调方法-activityCount:" + activityCount + "-----应用是否进入前台：" + enteredForeground + ">>" + activity.intent.action)
        if (enteredForeground) {
            StarDataManage.getInstance()?.applicationState(1)
        }
    }

    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {
        activityCount--
        val enteredBackground = activityCount <= 0
        DeviceInfo.logInfo("Activity 不可见时的回调方法-activityCount:" + activityCount + "-----应用是否进入后台：" + enteredBackground)
        if (enteredBackground) {
            StarDataManage.getInstance()?.applicationState(0)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {
        DeviceInfo.logInfo("Activity 销毁时的回调方法")
        // Unlike creation, every destruction is forwarded, whatever the count is.
        StarDataManage.getInstance()?.onActivityDestroyed()
    }
}
