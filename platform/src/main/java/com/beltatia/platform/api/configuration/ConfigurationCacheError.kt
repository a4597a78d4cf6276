package com.beltatia.platform.api.configuration

/** Why the configuration disk cache could not be read, written or cleaned. */
sealed interface ConfigurationCacheError {
    data class Unreadable(val reason: String) : ConfigurationCacheError

    data object DirectoryNotFound : ConfigurationCacheError

    data object FileNotFound : ConfigurationCacheError
}
