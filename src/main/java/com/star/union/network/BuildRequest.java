/*
 * Static factories that all build an okhttp3.Request through the same Request.Builder chain. Each chain
 * passes the url, a "Connection"/"close" pair, a per-factory body call, the caller's tag, and a
 * closing build() call. Only the three-argument getRequest adds the "Xh-Os"/"android" pair.
 */
package com.star.union.network;

import okhttp3.Request;
import okhttp3.RequestBody;

public class BuildRequest {
    /**
     * Public, non-final string constant whose value equals its own name.
     */
    public static String tagDisablingRouteSwitchover = "tagDisablingRouteSwitchover";
    public static Request getRequest(String url, RequestBody requestBody, Object tag) {
        return new Request.Builder().url(url)
                .addHeader("Connection","close")
                .addHeader("Xh-Os","android")
                .post(requestBody)
                .tag(tag)
                .build();
    }

    /**
     * Delegates with a null tag, so it builds the same chain as the three-argument form.
     */
    public static Request getRequest(String url, RequestBody requestBody) {
        return getRequest(url,requestBody,null);
    }

    /**
     * Unlike the other factories it takes no body, calls get() where they pass one, and omits the
     * "Xh-Os" pair.
     */
    public static Request getRequestG(String url,Object tag) {
        return new Request.Builder()
                .url(url)
                .addHeader("Connection","close")
                .get()
                .tag(tag)
                .build();
    }

    public static Request getPutRequest(String url,RequestBody requestBody,Object tag) {
        return new Request.Builder().url(url)
                .addHeader("Connection","close")
                .put(requestBody)
                .tag(tag)
                .build();
    }


    public static Request getDeleteRequest(String url,RequestBody requestBody,Object tag) {
        return new Request.Builder().url(url)
                .addHeader("Connection","close")
                .delete(requestBody)
                .tag(tag)
                .build();
    }

}
