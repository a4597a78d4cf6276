package adsmanager.core.configuration

import kotlinx.serialization.Serializable

/**
 * Configuration for a static ECPM fallback, with per-region values and a default.
 */
@Serializable
data class StaticEcpmFallbackConfig(
    val enabled: Boolean = false,
    val byRegion: Map<String, Double> = emptyMap(),
    val defaultEcpm: Double = 0.0
)
