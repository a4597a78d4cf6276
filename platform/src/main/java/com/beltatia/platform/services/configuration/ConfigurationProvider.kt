/*
 * A configuration source names its ConfigSource and fetches a list of scopes, delivering a
 * ConfigurationFetchAnswer to the callback.
 */
package com.beltatia.platform.services.configuration

import com.beltatia.platform.api.configuration.ConfigSource
import com.beltatia.platform.api.configuration.ConfigurationFetchArguments

interface ConfigurationProvider {
    val source: ConfigSource

    fun getScopes(list: List<String>, configurationFetchArguments: ConfigurationFetchArguments, callback: (ConfigurationFetchAnswer) -> Unit)
}
