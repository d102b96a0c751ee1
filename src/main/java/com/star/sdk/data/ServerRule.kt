package com.star.sdk.data

import java.util.concurrent.CopyOnWriteArraySet
import org.json.JSONException
import org.json.JSONObject

/**
 * Represents a rule on the server, containing a key, a list of patterns, and a value.
 * Provides access to these elements while safeguarding against potential errors.
 *
 * @property key The identifier for the rule.
 * @property patterns The list of patterns associated with the rule.
 * @property value The value associated with the rule.
 */
class ServerRule private constructor(
    private val key: String,
    private val patterns: List<String>,
    private val value: String,
) {
    companion object ServerRuleRegistry {
        /**
         * A copy-on-write set lets callers iterate while loadRules clears and refills it.
         */
        private val rules = CopyOnWriteArraySet<ServerRule>()

        // Retrieves the set of server rules
        fun getRules(): MutableSet<ServerRule>? {
            // Returns null when ErrorGuard marks this class as skipped.
            if (ErrorGuard.shouldSkip(ServerRule::class.java)) return null

            return try {
                rules
            } catch (error: Throwable) {
                ErrorGuard.handleError(error, ServerRule::class.java)
                null
            }
        }

        // Loads rules from a JSON string
        fun loadRules(rulesFromServer: String) {
            try {
                // The set is cleared before parsing. Malformed JSON therefore leaves it empty,
                // because the exception is swallowed.
                getRules()!!.clear()
                val jsonObject = JSONObject(rulesFromServer)
                jsonObject.parseRules()
            } catch (e: JSONException) {
            }
        }

        // Extracts keys of the rules
        fun getKeys(): MutableSet<String?> {
            // getKey returns null while the rule is skipped, so the result can contain null.
            return getRules()!!.mapTo(HashSet()) { it.getKey() }
        }

        // Copies the current set of rules
        fun copyRules(): HashSet<ServerRule> {
            // Returns a snapshot, so changes to the result do not touch the registry.
            return HashSet(getRules()!!)
        }

        // Extension function to parse the JSON object and populate the rules
        private fun JSONObject.parseRules() {
            val keys = keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Entries whose value is not a JSON object are ignored.
                val ruleObject = optJSONObject(key) ?: continue

                val keysString = ruleObject.optString("k")
                val value = ruleObject.optString("v")

                // optString gives "" for a missing "k", and such rules are dropped. For example,
                // {"r1":{"k":"a,b","v":"x"}} yields key "r1", patterns [a, b] and value "x".
                if (keysString.isNotEmpty()) {
                    // The split does not trim, so "a, b" gives the patterns "a" and " b".
                    getRules()!!.add(ServerRule(key, keysString.split(","), value))
                }
            }
        }
    }

    // Protects and returns a copy of the patterns list
    fun getPatterns(): List<String>? {
        if (ErrorGuard.shouldSkip(this)) {
            return null
        }
        return kotlin.runCatching {
            // Returns a new list, so callers cannot alter the stored patterns.
            patterns.toList()
        }.onFailure {
            ErrorGuard.handleError(it, this)
        }.getOrNull()
    }

    // Protects and returns the key
    fun getKey(): String? {
        if (ErrorGuard.shouldSkip(this)) {
            return null
        }
        return kotlin.runCatching {
            key
        }.onFailure {
            ErrorGuard.handleError(it, this)
        }.getOrNull()
    }

    // Protects and returns the value
    fun getValue(): String? {
        if (ErrorGuard.shouldSkip(this)) {
            return null
        }
        return kotlin.runCatching {
            value
        }.onFailure {
            ErrorGuard.handleError(it, this)
        }.getOrNull()
    }
}
