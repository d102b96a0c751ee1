/*
 * Stand-in for the VK SDK's token-expired handler. Tokens made by the stand-in do not expire, so
 * it is never called.
 */
package com.vk.api.sdk;

public interface VKTokenExpiredHandler {
    void onTokenExpired();
}
