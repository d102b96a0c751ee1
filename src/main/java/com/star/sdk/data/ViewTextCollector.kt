/*
 * Gathers lowercase text from Android views for keyword matching. One call reads a view's own
 * hint, tag, content description and resource entry name; another walks the view's siblings and
 * their descendants for TextView text. Two helpers then test strings by substring or by regex.
 * Every method first asks CrashShield whether it is marked as crashing and, if so, returns null or
 * false without work. A throwable inside is handed to CrashShield.handleThrowable, and the same
 * null or false is returned.
 */
package com.star.sdk.data

import android.content.res.Resources
import android.view.View
import android.widget.EditText
import android.widget.TextView
import java.util.Locale

object ViewTextCollector {
    // 收集控件自身的提示、tag、内容描述和资源名
    @JvmStatic
    fun collectViewKeywords(view: View): List<String>? {
        if (CrashShield.isCrashing(ViewTextCollector::class.java)) {
            return null
        }
        try {
            val out: MutableList<String?> = ArrayList<String?>()
            out.add(ViewUtils.getHint(view))
            val tag: Any? = view.tag
            if (tag != null) {
                out.add(tag.toString())
            }

            val cd: CharSequence? = view.getContentDescription()
            if (cd != null) {
                out.add(cd.toString())
            }

            // A view id that is missing from the resources throws NotFoundException; only the name
            // is skipped, and the keywords gathered so far are still returned.
            try {
                if (view.getId() != View.NO_ID) {
                    val full: String = view.getResources().getResourceName(view.getId())
                    // getResourceName gives the form "package:type/entry", so
                    // "com.app:id/login_btn" splits into two parts and "login_btn" is kept; a name
                    // with no slash or with more than one slash adds nothing.
                    val parts: MutableList<String?> = full.split("/".toRegex()).toMutableList()
                    if (parts.size == 2) {
                        out.add(parts.get(1))
                    }
                }
            } catch (ignore: Resources.NotFoundException) {
                // resource name not found
            }

            val filtered: MutableList<String> = ArrayList<String>()
            for (s in out) {
                // Keeps strings of 1 to 100 characters inclusive, lowercased with the default
                // locale, so a 101-character description is dropped.
                if (s!!.isNotEmpty() && s.length <= 100) {
                    filtered.add(s.lowercase(Locale.getDefault()))
                }
            }
            return filtered
        } catch (e: Throwable) {
            CrashShield.handleThrowable(e, ViewTextCollector::class.java)
        }
        return null
    }

    @JvmStatic
    fun collectChildTexts(view: View): MutableList<String?>? {
        if (CrashShield.isCrashing(ViewTextCollector::class.java)) {
            return null
        }
        try {
            val all: MutableList<String?> = ArrayList<String?>()

            // Only siblings are scanned: every child of the parent except the view itself,
            // compared by identity; a view with no parent yields an empty list.
            val root: View? = ViewUtils.getParent(view)
            if (root != null) {
                for (v in ViewUtils.getChildren(root)) {
                    if (v === view) continue
                    all.addAll(collectTexts(v)!!)
                }
            }
            return all
        } catch (e: Throwable) {
            CrashShield.handleThrowable(e, ViewTextCollector::class.java)
        }
        return null
    }

    private fun collectTexts(v: View?): MutableList<String?>? {
        if (CrashShield.isCrashing(this)) {
            return null
        }
        try {
            val out: MutableList<String?> = ArrayList<String?>()
            // EditText is tested before TextView because it is a subclass, so typed text is never
            // collected.
            if (v is EditText) return out

            if (v is TextView) {
                val t: String = v.text.toString()
                // The limit here is strict, unlike collectViewKeywords: a 100-character text is
                // dropped, while a 99-character text is kept.
                if (t.isNotEmpty() && (t.length < 100)) out.add(
                    t.lowercase(
                        Locale.getDefault()
                    )
                )
                return out
            }
            // 递归收集
            for (c in ViewUtils.getChildren(v)) {
                out.addAll(collectTexts(c)!!)
            }
            return out
        } catch (e: Throwable) {
            CrashShield.handleThrowable(e, this)
        }
        return null
    }

    /**
     * Returns true as soon as any key is a substring of text; an empty key list gives false.
     */
    private fun containsAnyKey(text: String, keys: MutableList<String?>): Boolean {
        if (CrashShield.isCrashing(this)) {
            return false
        }
        try {
            for (k in keys) {
                if (text.contains(k!!)) return true
            }
            return false
        } catch (e: Throwable) {
            CrashShield.handleThrowable(e, this)
        }
        return false
    }

    @JvmStatic
    fun hasAnyIndicator(indicators: MutableList<String?>, keys: MutableList<String?>): Boolean {
        if (CrashShield.isCrashing(ViewTextCollector::class.java)) {
            return false
        }
        try {
            for (k in indicators) {
                if (containsAnyKey(k!!, keys)) return true
            }
            return false
        } catch (e: Throwable) {
            CrashShield.handleThrowable(e, ViewTextCollector::class.java)
        }
        return false
    }

    // ---------- 基础判断 ----------
    @JvmStatic
    fun matchesRule(text: String, rule: String): Boolean {
        if (CrashShield.isCrashing(ViewTextCollector::class.java)) {
            return false
        }
        try {
            // matches needs the whole text to fit, so rule "log" fails on "login" but "log.*"
            // passes; a malformed pattern throws and ends as false.
            return text.matches(rule.toRegex())
        } catch (e: Throwable) {
            CrashShield.handleThrowable(e, ViewTextCollector::class.java)
        }
        return false
    }
}
