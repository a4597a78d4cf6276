/*
 * Holds the scopes and errors gathered by one configuration fetch and turns them into an Outcome.
 * Success depends only on whether any scope was found, so an answer can carry errors and still
 * succeed. In that case toOutcome passes both lists to ConfigurationScopes; otherwise only the
 * errors go to ConfigurationFetchError.
 */
package com.beltatia.platform.services.configuration

import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.configuration.ConfigScope
import com.beltatia.platform.api.configuration.ConfigurationFetchError
import com.beltatia.platform.api.configuration.ConfigurationScopes
import com.beltatia.platform.api.configuration.ConfigurationScopesKt.joinedMessage

data class ConfigurationFetchAnswer(
    val scopes: List<ConfigScope> = emptyList(),
    val errors: List<ConfigurationError> = emptyList()
) {

    companion object {
        fun failed(e: ConfigurationError): ConfigurationFetchAnswer =
            ConfigurationFetchAnswer(errors = listOf(e))
    }

    fun configScope(scopeName: String): ConfigScope? {
        // Blank names return null without a search, and if scope names repeat, the first match in
        // list order wins.
        if (scopeName.isBlank()) return null
        return scopes.firstOrNull { it.scopeName == scopeName }
    }

    val joinedErrorMessage: String
        get() = joinedMessage(errors)

    val isSuccessful: Boolean
        get() = scopes.isNotEmpty()

    val scopesFound: List<String>
        get() = scopes.map { it.scopeName }

    fun toOutcome(): Outcome<ConfigurationScopes, ConfigurationFetchError> {
        return if (isSuccessful) {
            Outcome.Success(ConfigurationScopes(scopes, errors))
        } else {
            Outcome.Failure(ConfigurationFetchError(errors))
        }
    }
}
