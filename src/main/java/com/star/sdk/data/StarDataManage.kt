package com.star.sdk.data

import android.content.Context
import android.content.Intent

/**
 * Owns the collector's StarReporter and turns what ActivityLifecycleTracker sees into events: a
 * return from the background is a start carrying the seconds spent there, and a destroyed
 * activity ends the session.
 */
class StarDataManage private constructor(context: Context) {
    private val reporter = StarReporter(context)
    private var backgroundSince: Long? = null

    /**
     * The first activity's intent gives the start's source: the deep link it carries, if any.
     */
    fun onActivityCreated(type: Int, intent: Intent?) {
        reporter.setStartSource(intent?.dataString)
    }

    /**
     * 1 foreground, 0 background. The first foreground of a launch reports nothing: the reporter
     * sends that start itself once it has the event rules.
     */
    fun applicationState(state: Int) {
        if (state == 0) {
            backgroundSince = System.currentTimeMillis()
        } else {
            backgroundSince?.let { reporter.reportAppStart((System.currentTimeMillis() - it) / 1000) }
            backgroundSince = null
        }
    }

    fun onActivityDestroyed() {
        reporter.reportAppEnd()
    }

    companion object {
        private var instance: StarDataManage? = null

        fun getInstance(): StarDataManage? = instance

        fun init(context: Context) {
            instance = StarDataManage(context)
        }
    }
}
