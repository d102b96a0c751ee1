/*
 * The backend's answer to a login QR code authorisation: its code (20000 success) and message.
 */
package com.star.union.network.plugin.interfaces;

public interface OnQrAuthorizerListener {
    void result(int code, String msg);
}
