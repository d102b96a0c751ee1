/*
 * Stand-in for the VK SDK's scopes, those asked for here.
 */
package com.vk.api.sdk.auth;

public enum VKScope {
    EMAIL, OFFLINE
}
