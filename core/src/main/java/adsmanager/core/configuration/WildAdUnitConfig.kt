/*
 * Describes one simulated ad unit as serializable data: its id, ad type, revenue, and load and
 * show behaviour such as delays, forced failures and durations. Every field but the id and type is
 * nullable, so an explicit null survives decoding; the WithFallback getters turn such nulls into
 * concrete values for callers.
 */
package adsmanager.core.configuration

import adsmanager.core.api.AdType
import adsmanager.core.api.AdTypeSerializer
import kotlinx.serialization.Serializable

/**
 * The ad type is encoded through AdTypeSerializer, and omitted optional fields take the
 * constructor defaults.
 */
@Serializable
data class WildAdUnitConfig(
    val adUnitId: String,
    val adType: @Serializable(with = AdTypeSerializer::class) AdType,
    val revenue: Double? = null,
    val isEnabled: Boolean? = true,
    val isPlayable: Boolean? = false,
    val networkName: String? = "testNetwork",
    // Load-related fields
    val loadDelayMs: Long? = 100L,
    val shouldDelayLoad: Boolean? = true,
    val shouldFailLoad: Boolean? = false,
    // Show-related fields
    val showDelayMs: Long? = 100L,
    val shouldDelayShow: Boolean? = true,
    val shouldFailShow: Boolean? = false,
    val showDurationMs: Long? = 500L,
    val shouldSkipClose: Boolean? = false
) {
    // Fallback-aware getters
    fun isEnabledWithFallback(): Boolean = isEnabled ?: true
    fun isPlayableWithFallback(): Boolean = isPlayable ?: false
    fun loadDelayMsWithFallback(): Long = loadDelayMs ?: 500L
    fun networkNameWithFallback(): String = networkName ?: "testNetwork"
    /**
     * Revenue defaults to null, so an unset revenue reads as 0.001 here.
     */
    fun revenueWithFallback(): Double = revenue ?: 0.001

    // Load-related fallback getters
    fun shouldDelayLoadWithFallback(): Boolean = shouldDelayLoad ?: true
    fun shouldFailLoadWithFallback(): Boolean = shouldFailLoad ?: false

    // Show-related fallback getters
    fun showDelayMsWithFallback(): Long = showDelayMs ?: 100L
    fun shouldDelayShowWithFallback(): Boolean = shouldDelayShow ?: true
    fun shouldFailShowWithFallback(): Boolean = shouldFailShow ?: false
    /**
     * A null show duration falls back to 500 ms, matching its constructor default.
     */
    fun showDurationMsWithFallback(): Long = showDurationMs ?: 500L
    fun shouldSkipCloseWithFallback(): Boolean = shouldSkipClose ?: false
}
