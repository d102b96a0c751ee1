/*
 * Wraps activity lifecycle dispatch so that an exception thrown during create, start, resume,
 * pause, stop or destroy is printed and the activity is finished, instead of propagating. The
 * constructor copies the base Instrumentation's fields into this instance through ReflectionUtils.
 */
package com.star.sdk.data

import android.app.Activity
import android.app.Instrumentation
import android.os.Bundle
import android.os.PersistableBundle

class SafeInstrumentation(base: Instrumentation) : Instrumentation() {
    private fun handleException(e: Exception, activity: Activity?) {
        e.printStackTrace()
        // With a null activity, only the stack trace is printed.
        activity?.finish()
    }

    init {
        // Runs at construction, so the copied state is in place before any lifecycle callback
        // arrives.
        ReflectionUtils.copyFields(base, this)
    }


    override fun callActivityOnCreate(activity: Activity?, icicle: Bundle?) {
        try {
            // Only Exception is caught; Errors such as OutOfMemoryError still propagate.
            super.callActivityOnCreate(activity, icicle)
        } catch (e: Exception) {
            handleException(e, activity)
        }
    }

    override fun callActivityOnDestroy(activity: Activity?) {
        try {
            super.callActivityOnDestroy(activity)
        } catch (e: Exception) {
            handleException(e, activity)
        }
    }

    override fun callActivityOnPause(activity: Activity?) {
        try {
            super.callActivityOnPause(activity)
        } catch (e: Exception) {
            handleException(e, activity)
        }
    }

    override fun callActivityOnResume(activity: Activity?) {
        try {
            super.callActivityOnResume(activity)
        } catch (e: Exception) {
            handleException(e, activity)
        }
    }

    override fun callActivityOnStart(activity: Activity?) {
        try {
            super.callActivityOnStart(activity)
        } catch (e: Exception) {
            handleException(e, activity)
        }
    }

    override fun callActivityOnStop(activity: Activity?) {
        try {
            super.callActivityOnStop(activity)
        } catch (e: Exception) {
            handleException(e, activity)
        }
    }

    /**
     * The persistent-state variant of onCreate is guarded in the same way as the two-argument
     * form.
     */
    override fun callActivityOnCreate(
        activity: Activity?,
        icicle: Bundle?,
        persistentState: PersistableBundle?
    ) {
        try {
            super.callActivityOnCreate(activity, icicle, persistentState)
        } catch (e: Exception) {
            handleException(e, activity)
        }
    }
}
