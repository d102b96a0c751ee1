package com.elvator.sdk.web

/** Entry the SDK's ThirdStarWeb finds by name: hands out the web module's StarSdkWeb. */
class StarSdkApi {
    fun getSdkApi(): Any? = StarSdkWeb.getInstance()
}
