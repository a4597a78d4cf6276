/*
 * Serializable impression-trigger settings: revenue callback on by default, display fallback off,
 * with a 200 ms fallback timeout.
 */
package adsmanager.core.configuration

import kotlinx.serialization.Serializable

@Serializable
data class ImpressionTriggerConfig(
    val useRevenueCallback: Boolean = true,
    val displayFallbackEnabled: Boolean = false,
    val displayFallbackTimeoutMs: Long = 200L,
)
