@file:JvmName("DeferredFutureUtils")

package com.star.sdk.data

import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.Deferred
import java.util.concurrent.CancellationException

/**
 * Wraps this Deferred in a ListenableFuture that completes with its result, its exception
 * or a cancellation.
 *
 * @param debugTag tag handed back to the future builder
 */
fun <T> Deferred<T>.asListenableFuture(debugTag: Any? = "Deferred.asListenableFuture"): ListenableFuture<T> =
    FutureBuilder.getFuture { completer ->
        invokeOnCompletion {
            when {
                it != null -> {
                    // Cancellation cancels the future instead of failing it; any other throwable
                    // becomes its exception.
                    if (it is CancellationException) {
                        completer.cancel()
                    } else {
                        completer.setException(it)
                    }
                }
                else -> {
                    // A null cause means normal completion, so getCompleted returns the value
                    // here.
                    completer.set(getCompleted())
                }
            }
        }
        debugTag
    }
