/*
 * Flattens a bid floor configuration into a string map for analytics, adding algorithm-specific
 * and user-floor keys only when they apply. The caller can override the base eCPM calculation,
 * which defaults to the config's own value, so the reported setting can reflect a resolved choice.
 */
package adsmanager.core.analytics

import adsmanager.core.configuration.BaseEcpmCalculation
import adsmanager.core.configuration.BidFloorAlgorithm
import adsmanager.core.configuration.BidFloorConfig

/**
 * Data class holding all analytics parameters related to bid floor strategy.
 */
data class BidFloorParams(
    val bidFloorConfig: BidFloorConfig,
    val resolvedBaseEcpmCalculation: BaseEcpmCalculation = bidFloorConfig.baseEcpmCalculation,
) {
    /**
     * Generates a map of analytics parameters appropriate for the current configuration state.
     */
    fun analyticsParams(): Map<String, String> = buildMap {
        put("bid_floor_enabled", bidFloorConfig.enabled.toString())
        put("bid_floor_algorithm", bidFloorConfig.algorithm.toString())
        put("bid_floor_base_ecpm_calculation", resolvedBaseEcpmCalculation.toString())

        // Each branch writes only its own algorithm's keys, so the set of keys in the map differs
        // by algorithm.
        when(bidFloorConfig.algorithm) {
            BidFloorAlgorithm.DYNAMIC -> {
                put("bid_floor_dynamic_gain", bidFloorConfig.dynamicBidFloorConfig.gain.toString())
                put("bid_floor_dynamic_decay", bidFloorConfig.dynamicBidFloorConfig.decay.toString())
                put("bid_floor_dynamic_max_retries", bidFloorConfig.dynamicBidFloorConfig.maxRetries.toString())
            }

            BidFloorAlgorithm.CORRIDORS -> {
                put("bid_floor_corridor_optimize_enabled", bidFloorConfig.corridorsBidFloorConfig.optimizeStartIndex.toString())
                // Looks up the corridor list for the configured segment; a missing segment is
                // reported as an empty list, which prints as [].
                put("bid_floor_corridor_values", (bidFloorConfig.corridorsBidFloorConfig.corridors[
                    bidFloorConfig.corridorsBidFloorConfig.segment] ?: emptyList<Double>()).toString())
            }
        }

        put("bid_floor_allow_zero", bidFloorConfig.allowZeroBidFloor.toString())

        // Both fallback settings are written whatever the algorithm.
        bidFloorConfig.defaultBaseEcpmConfig.let { defaultBaseEcpmConfig ->
            put("bid_floor_static_fallback_enabled",
                defaultBaseEcpmConfig.staticEcpmFallbackConfig.enabled.toString())
            put("bid_floor_default_previous_session_fallback",
                defaultBaseEcpmConfig.previousSessionFallback.toString())
        }

        // The enabled flag is always written; the four threshold keys appear only when the user
        // floor is enabled.
        bidFloorConfig.ecpmUserFloorConfig.let { userFloorConfig ->
            put("bid_floor_ecpm_user_floor_enabled", userFloorConfig.enabled.toString())

            if(userFloorConfig.enabled) {
                put("bid_floor_ecpm_user_floor_percentile", userFloorConfig.percentile.toString())
                put("bid_floor_ecpm_user_floor_min_show_percentage", userFloorConfig.minShowPercentage.toString())
                put("bid_floor_ecpm_user_floor_min_history", userFloorConfig.minHistory.toString())
                put("bid_floor_ecpm_user_floor_list_size", userFloorConfig.listSize.toString())
            }
        }
    }
}
