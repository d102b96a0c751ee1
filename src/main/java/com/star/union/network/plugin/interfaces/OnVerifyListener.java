/*
 * Outcome of the order verify calls: the parsed result with the raw data string and the whole
 * response body, or a code and message.
 */
package com.star.union.network.plugin.interfaces;

import com.star.union.network.entity.response.VerifyResponse;

public interface OnVerifyListener {
    void result(VerifyResponse verifyResponse, String data, String info);

    void failed(int code, String msg);
}
