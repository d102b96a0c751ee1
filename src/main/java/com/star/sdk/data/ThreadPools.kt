/*
 * Offers three fire-and-forget ways to run a Runnable in the background, each backed by its own
 * executor that is created on first use. executeSerial runs tasks one at a time in submission
 * order. executeOnCpu spreads tasks over twice as many threads as there are processors, and
 * executeOnPool spreads them over three threads.
 */
package com.star.sdk.data

import java.util.concurrent.Executors

object ThreadPools {

    private val dualCpuExecutor by lazy {  Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2) }

    private val cpuExecutor by lazy {  Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors()) }

    private val singleExecutor by lazy { Executors.newSingleThreadExecutor() }

    private val scheduledExecutor by lazy {  Executors.newScheduledThreadPool(1) }

    private val serialExecutor by lazy { Executors.newSingleThreadExecutor() }

    private val fixedExecutor by lazy { Executors.newFixedThreadPool(3) }

    fun executeSerial(runnable: Runnable) {
        serialExecutor.execute(runnable)
    }

    fun executeOnCpu(runnable: Runnable) {
        dualCpuExecutor.execute(runnable)
    }

    fun executeOnPool(runnable: Runnable) {
        fixedExecutor.execute(runnable)
    }

}
