/*
 * Reads each requested scope from the bundled source and gathers the results into one answer.
 * getScopes rejects an empty list, then passes each non-blank name to append. append adds either a
 * ConfigScope or a ConfigurationError to the two lists it is given. The callback is then called
 * synchronously, once per getScopes call, with everything collected.
 */
package com.beltatia.platform.services.configuration

import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.configuration.ConfigScope
import com.beltatia.platform.api.configuration.ConfigSource
import com.beltatia.platform.api.configuration.ConfigurationFetchArguments
import com.beltatia.platform.utilities.dateprovider.DateProvider
import com.beltatia.platform.utilities.time.UnixTimeKt.epochMillisFromUnixSeconds

/**
 * Answers scopes from the bundled scope source as [ConfigSource.BUNDLED_ASSETS].
 *
 * Blank names are skipped. For each other name: a missing file is a `FileNotFound` error; an unreadable asset or
 * contents that are not a JSON object are a `DeserializationFailedOnUnityJsonFile` error; a read with no contents
 * is a `ScopeNotFoundOnUnityJsonFiles` error. Every scope that reads as an object is returned, together with the
 * errors of the others.
 */
class BundledScopeConfigurationProvider(
    private val assets: ConfigurationBundledScopeSource,
    private val dateProvider: DateProvider,
) : ConfigurationProvider {

    override val source: ConfigSource = ConfigSource.BUNDLED_ASSETS

    override fun getScopes(
        scopeNames: List<String>,
        arguments: ConfigurationFetchArguments,
        callback: (ConfigurationFetchAnswer) -> Unit,
    ) {
        // Only an empty list fails here. A list holding only blank names passes this check, and
        // the callback then gets an answer with no scopes and no errors.
        if (scopeNames.isEmpty()) {
            callback(
                ConfigurationFetchAnswer.failed(
                    ConfigurationError(
                        errorType = "InvalidScopeArgument",
                        message = "Scopes cannot be null or empty",
                        scopeName = "UnspecifiedScope",
                        provider = source.wireName,
                    ),
                ),
            )
            return
        }

        val scopes = mutableListOf<ConfigScope>()
        val errors = mutableListOf<ConfigurationError>()
        // The filter does not remove duplicates, so a name given twice is read twice and adds two
        // entries. Results keep the order of scopeNames.
        scopeNames.filter { it.isNotBlank() }.forEach { scopeName ->
            append(scopeName, scopes, errors)
        }

        callback(ConfigurationFetchAnswer(scopes, errors))
    }

    private fun append(scopeName: String, scopes: MutableList<ConfigScope>, errors: MutableList<ConfigurationError>) {
        // The file name appears only in the FileNotFound message, for example "shop" gives
        // "shop.json". The read itself is asked for by the bare scope name.
        val fileName = "$scopeName.json"
        when (val read = assets.read(scopeName)) {
            is Outcome.Failure -> when (val reason = read.error) {
                is ConfigurationBundledFailure.FileNotFound ->
                    errors += error(scopeName, "FileNotFound", "File not found. FileName:$fileName")
                is ConfigurationBundledFailure.Unreadable ->
                    errors += deserializationError(scopeName, reason.reason)
            }
            is Outcome.Success -> {
                val json = read.value
                if (json == null) {
                    errors += error(scopeName, "ScopeNotFoundOnUnityJsonFiles", "Scope not found:'$scopeName'")
                } else if (ConfigurationJson.INSTANCE.objectFrom(json) == null) {
                    errors += deserializationError(scopeName, "the asset is not an object.")
                } else {
                    ConfigurationLog.d("Found scope '$scopeName' in source ${source.wireName}")
                    scopes += ConfigScope(
                        scopeName = scopeName,
                        rawScopeJson = json,
                        source = source,
                        createdAtEpochMillis = epochMillisFromUnixSeconds(dateProvider.nowUnixSeconds),
                    )
                }
            }
        }
    }

    private fun deserializationError(scopeName: String, exception: String): ConfigurationError = error(
        scopeName,
        "DeserializationFailedOnUnityJsonFile",
        "Scope '$scopeName' deserialization Failed. Exception: $exception",
    )

    /**
     * Every error built here is tagged with this provider's wire name.
     */
    private fun error(scopeName: String, code: String, message: String) = ConfigurationError(
        errorType = code,
        message = message,
        scopeName = scopeName,
        provider = source.wireName,
    )
}
