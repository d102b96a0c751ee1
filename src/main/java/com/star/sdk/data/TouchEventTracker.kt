package com.star.sdk.data

import android.content.Context
import com.star.sdk.data.bean.EventConfigBean

/**
 * StarReporter creates it for an enabled "st_app_screen_touch" rule. Nothing in the app hands it
 * touches, so it only holds the rule.
 */
class TouchEventTracker(context: Context, config: EventConfigBean)
