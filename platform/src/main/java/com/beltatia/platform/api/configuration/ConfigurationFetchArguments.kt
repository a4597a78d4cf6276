package com.beltatia.platform.api.configuration

import com.beltatia.platform.api.PlatformBindingApi
import com.beltatia.platform.services.configuration.ConfigurationAttribution

/** Arguments for a configuration fetch: an optional timeout and the app filters to apply. */
data class ConfigurationFetchArguments @JvmOverloads constructor(
    val timeoutMillis: Long? = null,
    val appFilters: List<ConfigurationFilter> = emptyList(),
) {
    /**
     * Declared in the body, so both flags are left out of equals, hashCode, toString and copy; a
     * copy resets them to their defaults.
     */
    @PlatformBindingApi var saveToDiskDisabled: Boolean = false
    @PlatformBindingApi var attribution: ConfigurationAttribution = ConfigurationAttribution.NONE
}
