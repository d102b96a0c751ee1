package com.elvator.sdk.web.bean

/**
 * The questionnaire / activity the game opens with jumpWeb, as submitted to the server;
 * event_type 1 marks a questionnaire opened.
 */
data class QuestionnaireConfigBean(
    var activity_id: String? = null,
    var account_id: String? = null,
    var role_id: String? = null,
    var event_type: Int? = null,
)
