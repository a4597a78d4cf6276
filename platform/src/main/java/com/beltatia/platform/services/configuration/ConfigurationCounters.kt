package com.beltatia.platform.services.configuration

/**
 * The five counters the configuration service reports to.
 */
data class ConfigurationCounters(
    val success: ConfigurationCounter,
    val error: ConfigurationCounter,
    val fallback: ConfigurationCounter,
    val failure: ConfigurationCounter,
    val configServing: ConfigurationCounter
)
