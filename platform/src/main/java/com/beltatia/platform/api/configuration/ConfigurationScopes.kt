package com.beltatia.platform.api.configuration

import com.beltatia.platform.api.PlatformBindingApi
import com.beltatia.platform.services.configuration.ConfigurationError
import com.beltatia.platform.api.configuration.ConfigurationScopesKt.joinedMessage

/**
 * The plain result of a fetch: the parsed [scopes] plus any [errors] produced for the call.
 */
data class ConfigurationScopes(
    val scopes: List<ConfigScope>,
    @property:PlatformBindingApi val errors: List<ConfigurationError> = emptyList(),
) {
    /** A single message joined from [errors]. */
    val errorMessage: String
        get() = joinedMessage(errors)

    /** The names of the returned scopes, in order. */
    val scopesFound: List<String>
        get() = scopes.map { it.scopeName }

    /** Convenience: the scope with [scopeName], or `null` when the service did not return it. */
    fun configScope(scopeName: String): ConfigScope? {
        // A blank name returns null without searching, the same way ConfigScope.isValid treats a
        // blank name as a miss.
        if (scopeName.isBlank()) {
            return null
        }
        // If names repeat, the first match in list order wins.
        return scopes.firstOrNull { it.scopeName == scopeName }
    }

    companion object {
        /** Builds a result from [scopes] and [errors]. */
        @PlatformBindingApi
        fun of(scopes: List<ConfigScope>, errors: List<ConfigurationError> = emptyList()): ConfigurationScopes =
            ConfigurationScopes(scopes = scopes, errors = errors)
    }
}
