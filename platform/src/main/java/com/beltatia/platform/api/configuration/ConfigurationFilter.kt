package com.beltatia.platform.api.configuration

/** A named application filter with its values. */
data class ConfigurationFilter(val name: String, val values: List<String>) {
    /**
     * ConfigurationFilter("x", "a") equals ConfigurationFilter("x", listOf("a")).
     */
    constructor(name: String, value: String) : this(name, listOf(value))
}
