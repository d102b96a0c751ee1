/*
 * Offers static hooks for create, start, resume, pause and stop, each taking a nullable host and
 * an owner; every body is empty, so calls do nothing.
 */
package com.star.sdk.data

object LifecycleHooks {
    @JvmStatic
    fun onCreate(host: LifecycleCallbacks?, owner: LifecycleSource) {}
    @JvmStatic
    fun onStart(host: LifecycleCallbacks?, owner: LifecycleSource) {}
    @JvmStatic
    fun onResume(host: LifecycleCallbacks?, owner: LifecycleSource) {}
    @JvmStatic
    fun onPause(host: LifecycleCallbacks?, owner: LifecycleSource) {}
    @JvmStatic
    fun onStop(host: LifecycleCallbacks?, owner: LifecycleSource) {}
}
