/*
 * Sends each request down the chain and, when the response is missing or unsuccessful, rewrites
 * the URL by swapping one configured base URL for the next and sends it again. Every attempt goes
 * through doRequest. doRequest arms a 25-second cancel on a main-thread Handler, disarms it once
 * proceed returns or throws, and turns any exception into a null response, keeping the exception;
 * when the last attempt gives no response, that exception is thrown to the caller. A request
 * whose tag text contains BuildRequest.tagDisablingRouteSwitchover gets exactly one attempt. The
 * length of the base URL list sets the attempt limit.
 */
package com.star.union.network.interceptor;

import android.os.Handler;
import android.os.Looper;

import com.star.union.network.BuildRequest;
import com.star.union.network.utils.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryAndChangeUrlInterceptor implements Interceptor {

    private String[] baseUrls;
    /**
     * Equals the number of base URLs, or 0 when the constructor received null.
     */
    private int retryCount;
    /**
     * Bound to the main looper, so the timeout runnable runs on the main thread rather than the
     * thread executing the call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * defaultBaseUrl is only logged; switching starts from whatever base the request URL already
     * contains.
     */
    public RetryAndChangeUrlInterceptor(String defaultBaseUrl, String[] allBaseUrl) {
        if (allBaseUrl != null) {
            baseUrls = allBaseUrl;
            retryCount = baseUrls.length;
        }
        logE("Interceptor: defaultBaseUrl:" + defaultBaseUrl);
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();
        logE("tags:" + request.tag());
        Object tags = request.tag();
        IOException[] failure = new IOException[1];
        Response response = doRequest(chain, request, failure);
        // The first attempt has already run, so a tagged request returns its response, or throws
        // its error, without switching.
        if (tags != null && tags.toString().contains(BuildRequest.tagDisablingRouteSwitchover)) {
            if (response == null) throw failure[0];
            return response;
        }
        String url = request.url().toString();
        logE("Interceptor current request: url:" + url + "\nisSuccessful:" + response);
        int retryNum = 0;

        while (response == null || !response.isSuccessful()) {
            // With three base URLs retryCount is 3, so retries run at retryNum 0 and 1 and the
            // loop stops at 2, giving three attempts in all. With no base URLs, 0 >= -1 holds and
            // the loop exits before baseUrls is read.
            if (retryNum >= retryCount - 1) {
                break;
            }
            int currentIndex = retryNum % baseUrls.length;
            retryNum++;
            // 更换请求地址
            url = switchServer(url, currentIndex, retryNum % baseUrls.length);
            if (response != null) {
                logConnFailedEvent(response.code(), response.message(), url);
                response.close();
            }
            logE(">>>Interceptor: switch address, url:" + url);
            // 新建一个请求
            Request newRequest = request.newBuilder().url(url).build();
            //重新请求
            response = doRequest(chain, newRequest, failure);
            logE(retryNum + ">>>Interceptor: enter loop, response:" + response);
        }
        if (response == null) throw failure[0];
        return response;
    }

    /**
     * 执行请求
     */
    private Response doRequest(Chain chain, Request request, IOException[] failure) {
        logE(">>>Interceptor: start request");
        Response response = null;
        // cancel() aborts the whole call held by the chain; the catch below turns the resulting
        // failure into a null response and keeps it in failure.
        Runnable cancelRunnable = () -> {
            logE("Cancel network request");
            chain.call().cancel();
        };

        logE("Enable timeout interceptor");

        // 25 秒后仍未返回则取消请求
        handler.postDelayed(cancelRunnable, 25000);
        try {
            //执行网络请求
            response = chain.proceed(request);
        } catch (Exception e) {
            logE(">>>Interceptor: response exception: " + e.getMessage());
            //发报错信息,网络连接失败
            logConnFailedEvent(-1, e.getMessage(), request.url().toString());
            failure[0] = e instanceof IOException ? (IOException) e : new IOException(e);
        }

        logE("removeCallbacksAndMessages");
        // 移除超时线程
        handler.removeCallbacks(cancelRunnable);
        return response;
    }

    /**
     * 把 url 切到下一个服务器
     */
    private String switchServer(String url, int currentIndex, int nextIndex) {
        // Returns the URL unchanged only when both indices lie past the end of the list.
        if (nextIndex >= baseUrls.length && currentIndex >= baseUrls.length) {
            return url;
        }
        return url.replace(baseUrls[currentIndex], baseUrls[nextIndex]);
    }

    /**
     * The body is empty, so every log call in this class discards its message.
     */
    private void logE(String msg) {
    }

    /**
     * Only a fixed message reaches Logger.d; code, msg and apiUrl are not used.
     */
    private void logConnFailedEvent(int code, String msg, String apiUrl) {
        Logger.d("Connection failure triggered event report");
    }
}
