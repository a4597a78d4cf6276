/*
 * Serializable defaults for a base eCPM: which previous-session fallback to use, its multiplier,
 * and a nested static fallback configuration.
 */
package adsmanager.core.configuration

import kotlinx.serialization.Serializable

@Serializable
data class DefaultBaseEcpmConfig(
    val previousSessionFallback: PreviousSessionFallback = PreviousSessionFallback.LAST_IMPRESSION,
    val previousSessionMultiplier: Double = 1.0,
    val staticEcpmFallbackConfig: StaticEcpmFallbackConfig = StaticEcpmFallbackConfig(),
)
