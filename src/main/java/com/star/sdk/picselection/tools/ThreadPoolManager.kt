/*
 * Keeps one process-wide set of lazily created executors, one per kind of work, so a pool's
 * threads exist only after its first use. The two single-thread executors run their tasks one at a
 * time in submission order. The scheduled pool runs one-shot delayed tasks.
 */
package com.star.sdk.picselection.tools

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

object ThreadPoolManager {

    private val dbExecutor: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }

    private val ioExecutor: ExecutorService by lazy {
        // Uses twice the core count, e.g. 16 threads on an 8-core device, against 8 for the
        // compute pool.
        Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2)
    }

    private val computeExecutor: ExecutorService by lazy {
        Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors())
    }

    private val networkExecutor: ExecutorService by lazy {
        Executors.newFixedThreadPool(3)
    }

    private val singleExecutor: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }

    private val scheduledExecutor: ScheduledExecutorService by lazy {
        Executors.newScheduledThreadPool(1)
    }

    fun executeIO(runnable: Runnable) {
        ioExecutor.execute(runnable)
    }

    fun executeDB(runnable: Runnable) {
        dbExecutor.execute(runnable)
    }

    fun executeCompute(runnable: Runnable) {
        computeExecutor.execute(runnable)
    }

    fun executeNetwork(runnable: Runnable) {
        networkExecutor.execute(runnable)
    }

    fun executeSerial(runnable: Runnable) {
        singleExecutor.execute(runnable)
    }

    fun scheduleTask(runnable: Runnable, delay: Long, unit: TimeUnit) {
        scheduledExecutor.schedule(runnable, delay, unit)
    }

    /**
     * Reading each lazy property here creates that pool if it was never used; afterwards, tasks
     * sent to these six pools are rejected.
     */
    fun shutdown() {
        dbExecutor.shutdown()
        networkExecutor.shutdown()
        ioExecutor.shutdown()
        computeExecutor.shutdown()
        singleExecutor.shutdown()
        scheduledExecutor.shutdown()
    }
}
