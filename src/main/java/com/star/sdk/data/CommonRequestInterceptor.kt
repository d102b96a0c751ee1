/*
 * Adds fixed client headers, a fresh request id and the API key to each outgoing OkHttp request,
 * then signs it. The headers are read back from a built copy and passed, with the query or body,
 * to PublicKeyHolder, whose result is added last as Sign, so Sign is not itself signed. Any
 * failure is logged and rethrown as an IOException.
 */
package com.star.sdk.data

import java.io.IOException

import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer

class CommonRequestInterceptor : Interceptor {

    /**
     * Copies the body into an in-memory buffer and decodes it as UTF-8; a bodiless request gives
     * an empty string, a write failure gives null.
     */
    private fun readRequestBody(request: Request): String? {
        return try {
            val buffer = Buffer()
            request.body?.writeTo(buffer)
            buffer.readUtf8()
        } catch (e: IOException) {
            WebLogger.log("获取body参数异常：${e.message}", null, true)
            null
        }
    }

    // GET requests are signed over the URL query, all others over the body
    private fun computeSignature(request: Request, headers: Headers): String? {
        return  (if (request.method == "GET"){
            request.url.query
        }else{
            readRequestBody(request)
        }).run {
            PublicKeyHolder.encryptDataWithHeaders(this, headers)
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            val request = chain.request()
            WebLogger.log("请求的tag:${request.tag()}")
            val newReq = request.newBuilder()
            val requestId = RequestIdGenerator.generate()
            newReq.addHeader("Sign-Version", "3.0.1")
            newReq.addHeader("Xh-Source", "starWeb")
            newReq.addHeader("Xh-Os", "android")
            newReq.addHeader("Key", SdkSettings.apiKey())
            newReq.addHeader("Request-Id", requestId)
            newReq.addHeader("Xh-Sdk-Version", "4.5.1")

            val headers = newReq.build().headers
            val sign = computeSignature(request, headers)
            // A null signature still sends the request, just without a Sign header.
            sign?.let {
                newReq.addHeader("Sign", it)
            }
            return chain.proceed(newReq.build())
        }catch (e: Throwable){
            WebLogger.log("CommonRequestInterceptor>>拦截器异常：$e")
            // IOExceptions pass through unchanged and anything else is wrapped, so callers only
            // ever receive an IOException here.
            if (e is IOException){
                throw e
            }
            throw IOException(e)
        }
    }

}
