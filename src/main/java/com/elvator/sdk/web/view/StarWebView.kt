package com.elvator.sdk.web.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/** The web screen's WebView, with JavaScript and DOM storage on for the pages and the bridge. */
@SuppressLint("SetJavaScriptEnabled")
class StarWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }
}
