package com.star.sdk.data

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/** Sends a request under baseUrl that fails to reach its host once more under proxyHost. */
class ProxyInterceptor(private val baseUrl: String, private val proxyHost: String?) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        return try {
            chain.proceed(request)
        } catch (e: IOException) {
            val url = request.url.toString()
            if (proxyHost == null || !url.startsWith(baseUrl)) throw e
            WebLogger.log("切换代理域名：$proxyHost")
            chain.proceed(request.newBuilder().url(proxyHost + url.substring(baseUrl.length)).build())
        }
    }
}
