package com.star.sdk.data

import android.content.Context
import android.os.CancellationSignal
import java.util.concurrent.Executor

/**
 * Runs a SqlQuery either with a callback, an optional cancellation signal and an optional
 * executor, or as a suspending call.
 */
interface QueryRunner {
    /**
     * 执行查询，结果通过回调返回
     *
     * @param context        上下文对象
     * @param query          要执行的查询
     * @param cancellationSignal 取消信号
     * @param executor       执行器
     * @param callback       结果回调
     */
    fun runQuery(
        context: Context,
        query: SqlQuery?,
        cancellationSignal: CancellationSignal?,
        executor: Executor?,
        callback: QueryCallback?
    )

    /**
     * 以挂起方式执行查询
     *
     * @param context 上下文对象
     * @param query   要执行的查询
     * @return 查询结果数据
     */
    suspend fun runQueryAsync(context: Context, query: SqlQuery): Any?

    companion object Factory {
        fun create(context: Context): QueryRunner {
            // Each call builds a new instance; nothing is cached.
            return QueryRunnerImpl(context)
        }
    }
}
