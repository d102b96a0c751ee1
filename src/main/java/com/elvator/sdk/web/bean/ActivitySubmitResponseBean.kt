/*
 * Holds an optional, mutable QuestionnaireConfigBean in submit_data, null by default.
 */
package com.elvator.sdk.web.bean

public data class ActivitySubmitResponseBean(
    var submit_data:QuestionnaireConfigBean? = null,
)
