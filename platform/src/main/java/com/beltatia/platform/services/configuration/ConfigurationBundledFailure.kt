/*
 * Two failure cases: the file is absent, or unreadable with a reason text.
 */
package com.beltatia.platform.services.configuration

sealed interface ConfigurationBundledFailure {
    data object FileNotFound : ConfigurationBundledFailure
    data class Unreadable(val reason: String) : ConfigurationBundledFailure
}
