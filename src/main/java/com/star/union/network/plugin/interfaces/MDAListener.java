/*
 * Receives the whole response of ElvaTorSDK.getMDAInfo, whatever its code.
 */
package com.star.union.network.plugin.interfaces;

import com.star.union.network.entity.response.ResponseWrapper;

public interface MDAListener {
    void mdaResult(ResponseWrapper responseWrapper);
}
