/*
 * Provides a per-name key-value store backed by Jetpack DataStore, with an in-memory Preferences
 * snapshot that serves every read. The first read blocks to load that snapshot once. If loading
 * fails, the instance reads and writes the SharedPreferences file of the same name instead. Each
 * put or remove first replaces the snapshot under the instance lock. It then persists either on a
 * one-at-a-time coroutine queue to DataStore or directly through a SharedPreferences editor.
 * Instances are shared per name, so each name maps to one DataStore file.
 */
package com.singular.sdk.internal

import android.content.Context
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first
import java.io.File
import java.util.concurrent.ConcurrentHashMap

internal class SingularDataStore private constructor(
    context: Context,
    private val name: String
) {

    companion object {
        private val instances = ConcurrentHashMap<String, SingularDataStore>()

        /**
         * Double-checked lookup: the lock-free read returns an existing instance, and the recheck
         * inside the lock keeps two racing callers from building two stores for one name.
         * DataStore does not allow two active instances on one file. Once a name is cached, the
         * context passed on later calls is ignored.
         */
        @JvmStatic
        fun get(context: Context, name: String): SingularDataStore {
            // Fast path — no lock
            instances[name]?.let { return it }
            // Slow path — only when needed (first call per name)
            synchronized(instances) {
                return instances[name] ?: SingularDataStore(context, name).also {
                    instances[name] = it
                }
            }
        }
    }



    /**
     * The application context is kept rather than the caller's, so a shared, long-lived instance
     * does not hold on to an Activity.
     */
    private val appContext = context.applicationContext

    private val scope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * A parallelism of one makes the launched edits run one at a time, in the order they were
     * queued, so a put followed by a remove of the same key reaches disk in that order.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val writeScope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))

    /**
     * The file is filesDir/datastore/<name>.preferences_pb. The migration copies the same-named
     * SharedPreferences file into DataStore when data is first read.
     */
    private val dataStore: DataStore<Preferences> =
        PreferenceDataStoreFactory.create(
            produceFile = {
                File(
                    appContext.applicationContext.filesDir,
                    "datastore/$name.preferences_pb"
                )
            },
            migrations = listOf(
                SharedPreferencesMigration(appContext, name)
            ),
            scope = scope
        )

    /**
     * Null until the first loadedCache call, and non-null afterwards. It is only ever replaced
     * with a new Preferences object, never changed in place, so lock-free readers always see a
     * complete snapshot.
     */
    @Volatile
    private var cache: Preferences? = null

    /**
     * Set once by loadInitialSnapshot. It decides whether write and remove persist to
     * SharedPreferences or to DataStore.
     */
    @Volatile
    private var usingLegacyPrefs = false

    /**
     * Blocks the calling thread until DataStore emits its first value, which also runs the
     * migration. Any throwable, including one from the migration, switches this instance to
     * SharedPreferences for its whole life, because the snapshot is loaded only once.
     */
    private fun loadInitialSnapshot(): Preferences {
        return try {
            val snapshot = runBlocking {
                dataStore.data.first()
            }
            usingLegacyPrefs = false
            snapshot
        } catch (e: Throwable) {
            logger.error(
                "SingularDataStore init failed for '$name'; " +
                        "falling back to SharedPreferences",
                e
            )
            usingLegacyPrefs = true
            readLegacyPreferences(name)
        }
    }

    /**
     * Both branches of loadInitialSnapshot return a value, so the lock is taken only until the
     * first load succeeds. Callers that arrive during that load wait and then reuse its result.
     */
    private fun loadedCache(): Preferences {

        cache?.let { return it }

        synchronized(this) {
            return cache ?: loadInitialSnapshot()
                .also { cache = it }
        }
    }

    /**
     * Only String, Long, Int and Boolean entries are copied. Float and string-set values are
     * skipped, so getters and contains never see them. A failure here yields an empty snapshot, so
     * every getter returns its default.
     */
    private fun readLegacyPreferences(name: String): Preferences {
        return try {

            val prefs = appContext.getSharedPreferences(name, Context.MODE_PRIVATE)

            val builder = mutablePreferencesOf()

            for ((rawKey, rawValue) in prefs.all) {

                when (rawValue) {

                    is String ->
                        builder[stringPreferencesKey(rawKey)] = rawValue

                    is Long ->
                        builder[longPreferencesKey(rawKey)] = rawValue

                    is Int ->
                        builder[intPreferencesKey(rawKey)] = rawValue

                    is Boolean ->
                        builder[booleanPreferencesKey(rawKey)] = rawValue
                }
            }

            builder

        } catch (e: Throwable) {

            logger.error(
                "Reading legacy SharedPreferences failed for '$name'",
                e
            )

            emptyPreferences()
        }
    }

    private fun removeLegacyPreferences(keys: List<String>) {

        try {

            val editor =
                appContext
                    .getSharedPreferences(
                        name,
                        Context.MODE_PRIVATE
                    )
                    .edit()

            for (rawKey in keys) {
                editor.remove(rawKey)
            }

            // apply commits to memory at once and writes the file in the background, so failures
            // after this point are not seen here.
            editor.apply()

        } catch (e: Throwable) {

            logger.error(
                "SharedPreferences remove failed for '$name'",
                e
            )
        }
    }

    /**
     * The new snapshot is published before persistence starts, so reads on any thread see the
     * value immediately even though the DataStore edit lands later. A failed DataStore edit is
     * only logged and the cache keeps the value, so memory and disk can differ until the next
     * process start.
     */
    @Synchronized
    private fun <T : Any> write(
        key: Preferences.Key<T>,
        value: T
    ) {

        val updated =
            loadedCache()
                .toMutablePreferences()

        updated[key] = value

        cache = updated

        if (usingLegacyPrefs) {

            writeLegacyPreference(key.name, value)

        } else {

            writeScope.launch {

                try {

                    dataStore.edit { pref ->
                        pref[key] = value
                    }

                } catch (e: Throwable) {

                    logger.error(
                        "DataStore write failed",
                        e
                    )
                }
            }
        }
    }

    /**
     * Only the four types produced by the put methods are written. Any other value leaves the
     * editor empty, and apply then writes nothing.
     */
    private fun writeLegacyPreference(
        rawKey: String,
        value: Any
    ) {

        try {

            val editor =
                appContext
                    .getSharedPreferences(
                        name,
                        Context.MODE_PRIVATE
                    )
                    .edit()

            when (value) {

                is String ->
                    editor.putString(rawKey, value)

                is Long ->
                    editor.putLong(rawKey, value)

                is Int ->
                    editor.putInt(rawKey, value)

                is Boolean ->
                    editor.putBoolean(rawKey, value)
            }

            editor.apply()

        } catch (e: Throwable) {

            logger.error(
                "SharedPreferences write failed for '$name'",
                e
            )
        }
    }

    /**
     * Matches by name regardless of type, so a name stored only as an Int still makes this return
     * true.
     */
    fun contains(key: String): Boolean {

        return loadedCache()
            .asMap()
            .keys
            .any { it.name == key }
    }

    fun getBoolean(
        key: String,
        default: Boolean
    ): Boolean {

        // The lookup uses a Boolean-typed key, so a missing name returns the default.
        return loadedCache()[booleanPreferencesKey(key)]
            ?: default
    }

    fun getInt(
        key: String,
        default: Int
    ): Int {

        return loadedCache()[intPreferencesKey(key)]
            ?: default
    }

    fun getLong(
        key: String,
        default: Long
    ): Long {

        return loadedCache()[longPreferencesKey(key)]
            ?: default
    }

    fun getString(
        key: String,
        default: String?
    ): String? {

        return loadedCache()[stringPreferencesKey(key)]
            ?: default
    }

    /**
     * Warms the cache off the calling thread, so a later getter need not block on disk. A getter
     * that arrives while this is still loading waits on the same lock.
     */
    fun preload() {

        scope.launch {

            try {

                loadedCache()

            } catch (e: Throwable) {

                logger.error(
                    "SingularDataStore preload failed for '$name'",
                    e
                )
            }
        }
    }

    fun putBoolean(
        key: String,
        value: Boolean
    ) {

        write(
            booleanPreferencesKey(key),
            value
        )
    }

    fun putInt(
        key: String,
        value: Int
    ) {

        write(
            intPreferencesKey(key),
            value
        )
    }

    fun putLong(
        key: String,
        value: Long
    ) {

        write(
            longPreferencesKey(key),
            value
        )
    }

    fun putString(
        key: String,
        value: String
    ) {

        write(
            stringPreferencesKey(key),
            value
        )
    }

    /**
     * Collects every typed key with this name, since one name can be stored under several types.
     * For example, "id" as both Int and String yields two keys, and both are removed. If nothing
     * matches, the method returns without touching storage.
     */
    @Synchronized
    fun remove(key: String) {

        val matchingKeys =
            loadedCache()
                .asMap()
                .keys
                .filter { it.name == key }

        if (matchingKeys.isEmpty()) {
            return
        }

        val updated =
            loadedCache()
                .toMutablePreferences()

        for (entryKey in matchingKeys) {

            updated
                .remove(entryKey)
        }

        cache = updated

        if (usingLegacyPrefs) {

            removeLegacyPreferences(
                matchingKeys.map { it.name }
            )

        } else {

            // Removes the same typed key objects taken from the snapshot, so disk and memory drop
            // exactly the same entries.
            writeScope.launch {

                try {

                    dataStore.edit { pref ->

                        for (entryKey in matchingKeys) {

                            pref
                                .remove(entryKey)
                        }
                    }

                } catch (e: Throwable) {

                    logger.error(
                        "DataStore remove failed",
                        e
                    )
                }
            }
        }
    }
}
