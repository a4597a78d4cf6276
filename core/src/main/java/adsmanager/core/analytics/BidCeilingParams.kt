/*
 * Flattens a bid ceiling configuration into string key-value pairs for analytics events.
 */
package adsmanager.core.analytics

import adsmanager.core.configuration.BidCeilingAlgorithm
import adsmanager.core.configuration.BidCeilingConfig

data class BidCeilingParams(val bidCeilingConfig: BidCeilingConfig) {
    fun analyticsParams(): Map<String, String> = buildMap {
        put("bid_ceiling_enabled", bidCeilingConfig.enabled.toString())
        put("bid_ceiling_algorithm", bidCeilingConfig.algorithm.toString())
        put("bid_ceiling_base_ecpm", bidCeilingConfig.baseEcpm.toString())
        put("bid_ceiling_multiplier", bidCeilingConfig.multiplier.toString())

        // The fixed value is reported only for the ABSOLUTE algorithm; for other algorithms the
        // key is left out entirely rather than sent as a placeholder.
        if(bidCeilingConfig.algorithm == BidCeilingAlgorithm.ABSOLUTE) {
            put("bid_ceiling_fixed_value", bidCeilingConfig.fixedValue.toString())
        }
    }
}
