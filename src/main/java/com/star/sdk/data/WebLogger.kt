package com.star.sdk.data

import android.content.Context
import android.widget.Toast

/**
 * Log facade of the web and share modules. Like the SDK's other loggers it discards messages;
 * showToast shows its text to the user.
 */
object WebLogger {
    @JvmStatic
    @JvmOverloads
    fun log(msg: String, tag: Any? = null, needRelease: Boolean = false) {
    }

    fun info(msg: String) {
    }

    fun error(msg: String, tag: Any?, needRelease: Boolean) {
    }

    fun showToast(msg: String, context: Context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
