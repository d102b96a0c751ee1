/*
 * Converts a ValueBundle into a JSONObject by looking up a writer for each value's exact runtime
 * class in a fixed map. Strings are copied as they are and string arrays become JSONArrays. Any
 * other class, including JSONArray itself, stops the conversion with an IllegalArgumentException.
 */
package com.star.sdk.data

import org.json.JSONArray
import org.json.JSONObject

object BundleJson {
    @JvmStatic
    fun toJson(bundle: ValueBundle?): JSONObject? {
        if (bundle == null) return null
        val data = JSONObject()
        for (key in bundle.keySet()) {
            // Null values are skipped, so their keys are absent from the result rather than mapped
            // to JSON null.
            val value = bundle.get(key) ?: continue
            // The lookup matches only the exact class, not supertypes, so an Integer value finds
            // no writer and throws.
            writers[value.javaClass]?.write(data, key, value)
                ?: throw java.lang.IllegalArgumentException("Unsupported type: " + value.javaClass)
        }
        return data
    }

    private val writers = hashMapOf<Class<*>, ValueWriter>(
        String::class.java to object : ValueWriter {
            override fun write(json: JSONObject, key: String, value: Any?) {
                json.put(key, value)
            }
        },
        Array<String>::class.java to object : ValueWriter {
            override fun write(json: JSONObject, key: String, value: Any?) {
                val array = JSONArray()
                // Null items are appended as they are, keeping array positions intact.
                for (item in value as Array<String?>) {
                    array.put(item)
                }
                json.put(key, array)
            }
        },
        JSONArray::class.java to object : ValueWriter {
            override fun write(json: JSONObject, key: String, value: Any?) {
                throw java.lang.IllegalArgumentException("JSONArray's are not supported in bundles.")
            }
        },
    )

    private interface ValueWriter {
        fun write(json: JSONObject, key: String, value: Any?)
    }
}
