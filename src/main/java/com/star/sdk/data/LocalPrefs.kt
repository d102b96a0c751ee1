/*
 * Keeps optional Long values and Strings in one private preferences file, and its writes are
 * applied asynchronously.
 */
package com.star.sdk.data

import android.content.Context
import android.content.SharedPreferences

/**
 * The data collector's SharedPreferences: the install time last reported and the cached ad id.
 */
object LocalPrefs {
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("star_sdk_data", Context.MODE_PRIVATE)

    fun write(context: Context, key: String, value: Long?) {
        val editor = prefs(context).edit()
        // A null value removes the key, so read then returns null rather than a stored zero.
        if (value == null) editor.remove(key) else editor.putLong(key, value)
        editor.apply()
    }

    /**
     * contains is checked first because getLong alone cannot tell a stored 0 from a missing key.
     */
    fun read(context: Context, key: String): Long? =
        prefs(context).let { if (it.contains(key)) it.getLong(key, 0L) else null }

    fun getValue(context: Context, key: String): String? = prefs(context).getString(key, null)

    fun putValue(context: Context, key: String, value: String) {
        prefs(context).edit().putString(key, value).apply()
    }
}
