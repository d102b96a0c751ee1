package com.star.sdk.data

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends a request again, at most twice more, when it fails to get any answer; an answer of any
 * status is handed back as it is.
 */
class RetryInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var retries = 0
        while (true) {
            try {
                return chain.proceed(chain.request())
            } catch (e: IOException) {
                if (++retries > 2) throw e
                DeviceInfo.logError("请求重试($retries)：$e")
            }
        }
    }
}
