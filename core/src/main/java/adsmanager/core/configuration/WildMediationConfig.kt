/*
 * Holds optional, serializable settings for simulated ad mediation and resolves each unset value
 * to a fixed default through its WithFallback methods, so callers reading those methods get a
 * usable value even from an empty config.
 */
package adsmanager.core.configuration

import adsmanager.core.api.AdType
import kotlinx.serialization.Serializable

@Serializable
data class WildMediationConfig(
    val shouldFailInit: Boolean? = null,
    val shouldDelayInit: Boolean? = null,
    val initDelayMs: Long? = null,
    val rewardedAdUnits: Map<String, WildAdUnitConfig>? = null,
    val interstitialAdUnits: Map<String, WildAdUnitConfig>? = null,
    val bannerAdUnits: Map<String, WildAdUnitConfig>? = null
) {
    /**
     * Only null falls back, to one unit keyed by its own id; an explicitly empty map stays empty
     * and yields no units.
     */
    fun bannerAdUnitsWithFallback(): Map<String, WildAdUnitConfig> {
        return this.bannerAdUnits ?: mapOf("bannerAdId" to WildAdUnitConfig("bannerAdId", AdType.BANNER))
    }

    fun interstitialAdUnitsWithFallback(): Map<String, WildAdUnitConfig> {
        return this.interstitialAdUnits ?: mapOf("interstitialAdId" to WildAdUnitConfig("interstitialAdId", AdType.INTERSTITIAL))
    }

    fun rewardedAdUnitsWithFallback(): Map<String, WildAdUnitConfig> {
        return this.rewardedAdUnits ?: mapOf("rewardedAdId" to WildAdUnitConfig("rewardedAdId", AdType.REWARDED))
    }

    fun initDelayMsWithFallback(): Long {
        return initDelayMs ?: 2000
    }

    fun shouldDelayInitWithFallback(): Boolean {
        return shouldDelayInit ?: false
    }

    fun shouldFailInitWithFallback(): Boolean {
        return shouldFailInit ?: false
    }

    companion object {
        /**
         * Every field is null here, so each fallback method returns its default, e.g. a 2000 ms
         * delay.
         */
        val DEFAULT = WildMediationConfig()
    }
}
