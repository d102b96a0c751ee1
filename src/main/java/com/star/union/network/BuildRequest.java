/*
 * Static factories that all build an o3.Request through the same Request.Builder chain. Each chain
 * passes the url, a "Connection"/"close" pair, a per-factory body call, the caller's tag, and a
 * closing b() call. Only the three-argument getRequest adds the "Xh-Os"/"android" pair.
 */
package com.star.union.network;

import o3.Request;
import o3.RequestBody;

public class BuildRequest {
    /**
     * Public, non-final string constant whose value equals its own name.
     */
    public static String tagDisablingRouteSwitchover = "tagDisablingRouteSwitchover";
    public static Request getRequest(String url, RequestBody requestBody, Object tag) {
        return new Request.Builder().n(url)
                .a("Connection","close")
                .a("Xh-Os","android")
                .i(requestBody)
                .m(tag)
                .b();
    }

    /**
     * Delegates with a null tag, so it builds the same chain as the three-argument form.
     */
    public static Request getRequest(String url, RequestBody requestBody) {
        return getRequest(url,requestBody,null);
    }

    /**
     * Unlike the other factories it takes no body, calls e() where they pass one, and omits the
     * "Xh-Os" pair.
     */
    public static Request getRequestG(String url,Object tag) {
        Request httpRequest = new Request.Builder()
                .n(url)
                .a("Connection","close")
                .e()
                .m(tag)
                .b();
        return httpRequest;
    }

    public static Request getPutRequest(String url,RequestBody requestBody,Object tag) {
        return new Request.Builder().n(url)
                .a("Connection","close")
                .j(requestBody)
                .m(tag)
                .b();
    }


    public static Request getDeleteRequest(String url,RequestBody requestBody,Object tag) {
        return new Request.Builder().n(url)
                .a("Connection","close")
                .d(requestBody)
                .m(tag)
                .b();
    }

}
