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
import t0.g_2 as PrefsStore
import x0.b_2 as DataStoreFile
import x0.i_2 as PreferencesMigration
import y0.e_2 as PrefsStoreFactory
import y0.f_2 as Prefs
import y0.f_2.a_2 as PrefKey
import y0.g_2 as PrefsFactory
import y0.h_2 as PrefKeys
import y0.i_2 as PrefsEdit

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
    @Volatile private var cache: Prefs? = null
    /**
     * Set only by loadInitialSnapshot, which runs once per instance; write and remove read it to
     * choose the persistence path.
     */
    @Volatile private var usingLegacyPrefs = false

    /**
     * Both the backing file and the migration are keyed by name, which is why get keeps exactly
     * one instance per name.
     */
    private val dataStore: PrefsStore<Prefs> = PrefsStoreFactory.c(
        produceFile = { DataStoreFile.a(appContext, name) },
        migrations = listOf(PreferencesMigration.b(appContext, name)),
        scope = scope,
    )

    private fun loadInitialSnapshot(): Prefs = try {
        // runBlocking parks the caller until the first emission, so a getter called on the main
        // thread before preload finishes blocks it for the whole disk read and migration.
        val prefs = runBlocking { dataStore.b().first() }
        usingLegacyPrefs = false
        prefs
    } catch (e: Throwable) {
        logger.error("SingularDataStore init failed for '$name'; falling back to SharedPreferences", e)
        usingLegacyPrefs = true
        readLegacyPreferences(name)
    }

    private fun loadedCache(): Prefs =
        cache ?: synchronized(this) { cache ?: loadInitialSnapshot().also { cache = it } }

    private fun readLegacyPreferences(name: String): Prefs = try {
        val legacy = appContext.getSharedPreferences(name, Context.MODE_PRIVATE)
        val prefs = PrefsFactory.b()
        for ((rawKey, rawValue) in legacy.all) {
            when (rawValue) {
                is String -> prefs.j(PrefKeys.g(rawKey), rawValue)
                is Long -> prefs.j(PrefKeys.f(rawKey), rawValue)
                is Int -> prefs.j(PrefKeys.e(rawKey), rawValue)
                is Boolean -> prefs.j(PrefKeys.a(rawKey), rawValue)
                else -> {} // Other value types are skipped.
            }
        }
        prefs
    } catch (e: Throwable) {
        // Logged and swallowed so loadInitialSnapshot always yields a value and the first read
        // never throws from here.
        logger.error("Reading legacy SharedPreferences failed for '$name'", e)
        PrefsFactory.a()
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
    private fun <T : Any> write(key: PrefKey<T>, value: T) {
        // The cache is reassigned before persistence is queued, so a getter right after a put sees
        // the new value while the DataStore edit is still pending.
        cache = loadedCache().c().apply { j(key, value) }
        if (usingLegacyPrefs) {
            // Fallback path.
            writeLegacyPreference(key.a(), value)
        } else {
            writeScope.launch {
                try {
                    PrefsEdit.a(dataStore) {
                        it.j(key, value)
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
        loadedCache().b(PrefKeys.g(key)) ?: default

    fun getLong(key: String, default: Long): Long =
        loadedCache().b(PrefKeys.f(key)) ?: default

    fun getInt(key: String, default: Int): Int =
        loadedCache().b(PrefKeys.e(key)) ?: default

    fun getBoolean(key: String, default: Boolean): Boolean =
        loadedCache().b(PrefKeys.a(key)) ?: default

    /**
     * Returns `true` if [key] has a stored value. Since stored keys are typed, every typed key
     * with this name is checked.
     */
    fun contains(key: String): Boolean {
        val cachedKeys = loadedCache().a().keys
        return cachedKeys.any { it.a() == key }
    }

    fun putString(key: String, value: String) = write(PrefKeys.g(key), value)

    fun putLong(key: String, value: Long) = write(PrefKeys.f(key), value)

    fun putInt(key: String, value: Int) = write(PrefKeys.e(key), value)

    fun putBoolean(key: String, value: Boolean) = write(PrefKeys.a(key), value)

    @Synchronized
    fun remove(key: String) {
        // Every typed entry sharing the name is collected, so remove("id") clears both a String
        // and a Long stored under id.
        val matches = loadedCache()
            .a()
            .keys
            .filter { it.a() == key }
        // Nothing stored under the name means no cache rebuild and no disk edit.
        if (matches.isEmpty()) return
        cache = loadedCache().c().apply {
            matches.forEach { i(it) }
        }
        if (usingLegacyPrefs) {
            removeLegacyPreferences(matches.map { it.a() })
        } else {
            // Removals share the single-thread scope with writes, so a putLong followed by remove
            // on the same key is not reordered on disk.
            writeScope.launch {
                try {
                    PrefsEdit.a(dataStore) { prefs ->
                        matches.forEach { match -> prefs.i(match) }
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
