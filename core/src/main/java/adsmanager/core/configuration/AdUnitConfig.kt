/*
 * Serializable settings for one ad unit, keyed by its id; every other field has a default, so
 * input may omit them.
 */
package adsmanager.core.configuration

import kotlinx.serialization.Serializable

@Serializable
data class AdUnitConfig(
    val adUnitId: String,
    val isEnabled: Boolean = true,
    val isEnabledWithBidFloor: Boolean = true,
    val disableMaxAutoRetries: Boolean = false,
    val disableMaxB2bLoad: Boolean = false
)
