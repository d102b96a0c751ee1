package com.star.sdk.data

import android.webkit.JavascriptInterface
import com.elvator.sdk.web.activity.StarWebActivity

/** The page's "android" object: reads the questionnaire config and sets the web screen's head. */
class JsBridge(private val activity: StarWebActivity, private val questionnaireConfig: String?) {
    @JavascriptInterface
    fun getQuestionnaireConfig() = questionnaireConfig

    @JavascriptInterface
    fun updateTitle(title: String?) = activity.updateTitle(title)

    @JavascriptInterface
    fun updateHeadVisibility(visibility: Int) = activity.updateHeadVisibility(visibility)
}
