/*
 * Routes an AppCall's outcome: cancel and error go to the optional ResultCallback by default, and
 * subclasses must handle success.
 */
package com.star.sdk.data

import android.os.Bundle

abstract class AppCallCallbackBase(
    private val callback: ResultCallback<*>?
) {
    open fun onCancel(appCall: AppCall) {
        callback?.onCancel()
    }

    open fun onError(appCall: AppCall, error: SdkException) {
        callback?.onError(error)
    }

    abstract fun onSuccess(appCall: AppCall, results: Bundle?)
}
