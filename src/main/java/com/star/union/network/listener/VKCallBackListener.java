/*
 * Receives the code and device id that the VK authorisation redirect carries back.
 */
package com.star.union.network.listener;

public interface VKCallBackListener {
    void vkCallBack(String code, String deviceId);
}
