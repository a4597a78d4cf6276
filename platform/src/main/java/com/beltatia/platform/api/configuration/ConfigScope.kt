package com.beltatia.platform.api.configuration

import com.beltatia.platform.services.configuration.ConfigurationLog
import com.google.gson.Gson

/**
 * The plain, parsed view of one fetched scope document.
 *
 * [parse] turns the raw JSON into any POJO via the shared JSON parser, returning `null` when the
 * JSON does not fit the class.
 *
 * [alreadyPersisted] marks a scope that has already been written to disk.
 */
data class ConfigScope(
    val scopeName: String,
    val rawScopeJson: String,
    val source: ConfigSource,
    val createdAtEpochMillis: Long,
) {
    // Whether this scope has already been written to disk.
    internal var alreadyPersisted: Boolean = false

    /** A scope with no name or no content carries nothing actionable and is treated as a miss. */
    val isValid: Boolean
        get() = scopeName.isNotBlank() && rawScopeJson.isNotBlank()

    /**
     * Parses the raw JSON into [klass], or returns `null` when the JSON does not fit the class.
     * Parse failures are logged at `warn` rather than thrown.
     */
    fun <T> parse(klass: Class<T>): T? =
        try {
            // The cast is unchecked, so a result of the wrong type fails with ClassCastException
            // where the caller uses it, not here.
            @Suppress("UNCHECKED_CAST")
            GSON.fromJson(rawScopeJson, klass) as T
        } catch (e: Exception) {
            // The JSON doesn't fit the class: the caller gets null instead.
            ConfigurationLog.w("Scope $scopeName does not parse into ${klass.simpleName}.", e)
            // Only Exception is caught; an Error still propagates to the caller.
            null
        }

    private companion object {
        /**
         * Created once and shared by every parse call on any scope.
         */
        val GSON = Gson()
    }
}
