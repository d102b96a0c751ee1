/*
 * Keeps one store per name that answers typed reads from a volatile in-memory snapshot and
 * persists writes in the background. The first read, write, contains, remove or preload calls
 * loadedCache. Under the instance lock it blocks on the DataStore's first emission, and if that
 * throws it switches for good to the SharedPreferences file of the same name. Writes and removals
 * rebuild the cache under the same lock. Depending on the path the load chose, they then either
 * queue a DataStore edit on a single-thread scope or apply a SharedPreferences edit directly.
 */
package com.singular.sdk.internal

import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.mutablePreferencesOf
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile

/**
 * Singleton DataStore-backed replacement for [android.content.SharedPreferences].
 *
 * Behavioral contract:
 *  - Read methods (`getString`, `getLong`, `getInt`, `getBoolean`) return values from an
 *    in-memory cache, substituting the provided default when a key is missing. The first
 *    access loads the cache and blocks until the stored snapshot has been read.
 *  - Write methods (`putString`, etc.) update the cache immediately and persist asynchronously.
 *    Null values are not supported, matching DataStore's model.
 *  - Values stored under the legacy SharedPreferences file [name] are migrated into the
 *    DataStore on first access through a SharedPreferences migration.
 *  - If the DataStore fails to load, the store falls back to
 *    [android.content.SharedPreferences] for the rest of its lifetime.
 *
 * One instance per [name]. Consumers should use [get] rather than instantiating directly.
 */
class SingularDataStore private constructor(
    context: Context,
    private val name: String,
) {

    private val appContext = context.applicationContext
    /**
     * Hosts the DataStore itself and preload; SupervisorJob keeps one failed child from cancelling
     * the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Single-threaded so persisted writes and removals keep their order.
    @OptIn(ExperimentalCoroutinesApi::class)
    private val writeScope = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))

    /**
     * Null until the first loadedCache call and only ever reassigned under the instance lock, so
     * unlocked readers see either the previous or the next snapshot.
     */
    @Volatile private var cache: Preferences? = null
    /**
     * Set only by loadInitialSnapshot, which runs once per instance; write and remove read it to
     * choose the persistence path.
     */
    @Volatile private var usingLegacyPrefs = false

    /**
     * Both the backing file and the migration are keyed by name, which is why get keeps exactly
     * one instance per name.
     */
    private val dataStore: DataStore<Preferences> = PreferenceDataStoreFactory.create(
        produceFile = { appContext.preferencesDataStoreFile(name) },
        migrations = listOf(SharedPreferencesMigration(appContext, name)),
        scope = scope,
    )

    private fun loadInitialSnapshot(): Preferences = try {
        // runBlocking parks the caller until the first emission, so a getter called on the main
        // thread before preload finishes blocks it for the whole disk read and migration.
        val prefs = runBlocking { dataStore.data.first() }
        usingLegacyPrefs = false
        prefs
    } catch (e: Throwable) {
        logger.error("SingularDataStore init failed for '$name'; falling back to SharedPreferences", e)
        usingLegacyPrefs = true
        readLegacyPreferences(name)
    }

    private fun loadedCache(): Preferences =
        cache ?: synchronized(this) { cache ?: loadInitialSnapshot().also { cache = it } }

    private fun readLegacyPreferences(name: String): Preferences = try {
        val legacy = appContext.getSharedPreferences(name, Context.MODE_PRIVATE)
        val prefs = mutablePreferencesOf()
        for ((rawKey, rawValue) in legacy.all) {
            when (rawValue) {
                is String -> prefs[stringPreferencesKey(rawKey)] = rawValue
                is Long -> prefs[longPreferencesKey(rawKey)] = rawValue
                is Int -> prefs[intPreferencesKey(rawKey)] = rawValue
                is Boolean -> prefs[booleanPreferencesKey(rawKey)] = rawValue
                else -> {} // Other value types are skipped.
            }
        }
        prefs
    } catch (e: Throwable) {
        // Logged and swallowed so loadInitialSnapshot always yields a value and the first read
        // never throws from here.
        logger.error("Reading legacy SharedPreferences failed for '$name'", e)
        emptyPreferences()
    }

    private fun removeLegacyPreferences(rawKeys: List<String>) {
        try {
            // Used only on the fallback path; SharedPreferences apply() writes to disk
            // asynchronously, and failures are logged rather than passed to the caller.
            appContext.getSharedPreferences(name, Context.MODE_PRIVATE)
                .edit().apply { rawKeys.forEach { remove(it) } }.apply()
        } catch (e: Throwable) {
            logger.error("SharedPreferences remove failed for '$name'", e)
        }
    }

    @Synchronized
    private fun <T : Any> write(key: Preferences.Key<T>, value: T) {
        // The cache is reassigned before persistence is queued, so a getter right after a put sees
        // the new value while the DataStore edit is still pending.
        cache = loadedCache().toMutablePreferences().apply { set(key, value) }
        if (usingLegacyPrefs) {
            // Fallback path.
            writeLegacyPreference(key.name, value)
        } else {
            writeScope.launch {
                try {
                    dataStore.edit {
                        it[key] = value
                    }
                } catch (e: Throwable) {
                    // A failed edit is only logged; the cache keeps the new value.
                    logger.error("DataStore write failed", e)
                }
            }
        }
    }

    /**
     * The put methods only ever pass String, Long, Int or Boolean, so one of the four branches
     * always matches.
     */
    private fun writeLegacyPreference(rawKey: String, value: Any) {
        try {
            appContext.getSharedPreferences(name, Context.MODE_PRIVATE)
                .edit().apply {
                    when (value) {
                        is String -> putString(rawKey, value)
                        is Long -> putLong(rawKey, value)
                        is Int -> putInt(rawKey, value)
                        is Boolean -> putBoolean(rawKey, value)
                    }
                }
                .apply()
        } catch (e: Throwable) {
            logger.error("SharedPreferences write failed for '$name'", e)
        }
    }

    /**
     * After the first load no getter touches disk; default is used only when nothing is stored for
     * the key.
     */
    fun getString(key: String, default: String?): String? =
        loadedCache()[stringPreferencesKey(key)] ?: default

    fun getLong(key: String, default: Long): Long =
        loadedCache()[longPreferencesKey(key)] ?: default

    fun getInt(key: String, default: Int): Int =
        loadedCache()[intPreferencesKey(key)] ?: default

    fun getBoolean(key: String, default: Boolean): Boolean =
        loadedCache()[booleanPreferencesKey(key)] ?: default

    /**
     * Returns `true` if [key] has a stored value. Since stored keys are typed, every typed key
     * with this name is checked.
     */
    fun contains(key: String): Boolean {
        val cachedKeys = loadedCache().asMap().keys
        return cachedKeys.any { it.name == key }
    }

    fun putString(key: String, value: String) = write(stringPreferencesKey(key), value)

    fun putLong(key: String, value: Long) = write(longPreferencesKey(key), value)

    fun putInt(key: String, value: Int) = write(intPreferencesKey(key), value)

    fun putBoolean(key: String, value: Boolean) = write(booleanPreferencesKey(key), value)

    @Synchronized
    fun remove(key: String) {
        // Every typed entry sharing the name is collected, so remove("id") clears both a String
        // and a Long stored under id.
        val matches = loadedCache()
            .asMap()
            .keys
            .filter { it.name == key }
        // Nothing stored under the name means no cache rebuild and no disk edit.
        if (matches.isEmpty()) return
        cache = loadedCache().toMutablePreferences().apply {
            matches.forEach { remove(it) }
        }
        if (usingLegacyPrefs) {
            removeLegacyPreferences(matches.map { it.name })
        } else {
            // Removals share the single-thread scope with writes, so a putLong followed by remove
            // on the same key is not reordered on disk.
            writeScope.launch {
                try {
                    dataStore.edit { prefs ->
                        matches.forEach { match -> prefs.remove(match) }
                    }
                } catch (e: Throwable) {
                    logger.error("DataStore remove failed", e)
                }
            }
        }
    }

    /**
     * Warms up the backing DataStore. Safe to call from any thread.
     * Optional — reads trigger this lazily on first access.
     */
    fun preload() {
        // Loads on the IO dispatcher so later getters find the cache filled; a getter racing with
        // it waits on the same lock instead of loading twice.
        scope.launch {
            try {
                loadedCache()
            } catch (e: Throwable) {
                logger.error("SingularDataStore preload failed for '$name'", e)
            }
        }
    }

    companion object {
        /**
         * Entries are never removed, so each store and its scopes live as long as the process.
         */
        private val instances = ConcurrentHashMap<String, SingularDataStore>()

        /** Returns the singleton store for [name], creating it on first access. */
        @JvmStatic
        fun get(context: Context, name: String): SingularDataStore =
            instances[name] ?: synchronized(instances) {
                // The second lookup inside the lock stops two threads that both missed from
                // creating two stores over one file; only the first caller's context is kept.
                instances[name] ?: SingularDataStore(context, name).also { instances[name] = it }
            }
    }
}
