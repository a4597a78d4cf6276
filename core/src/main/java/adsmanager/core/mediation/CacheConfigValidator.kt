/*
 * Settles which cache strategy a mediation will actually use. A strategy listed in the
 * capabilities is kept. HYBRID additionally gets its two load knobs clamped to defaults when they
 * are out of range. An unsupported strategy is replaced with PARALLEL. It is logged as an error
 * and reported to analytics only when isStrategyServed is true; otherwise it is just logged at
 * INFO.
 */
package adsmanager.core.mediation

import adsmanager.core.analytics.IAnalyticsReporter
import adsmanager.core.api.LogLevel
import adsmanager.core.configuration.CacheConfig
import adsmanager.core.configuration.CacheStrategy
import adsmanager.core.configuration.MediationId
import adsmanager.core.configuration.WildAdsConfig
import adsmanager.core.utils.WildLogger

internal object CacheConfigValidator {

    fun resolve(
        config: WildAdsConfig,
        capabilities: MediationLoadCapabilities,
        mediation: MediationId,
        analytics: IAnalyticsReporter,
    ): CacheConfig {
        val cacheConfig = config.effectiveCacheConfig()
        // Supported strategies other than HYBRID are returned unchanged, with no knob checks.
        if (cacheConfig.strategy in capabilities.supportedStrategies) {
            if (cacheConfig.strategy == CacheStrategy.HYBRID) {
                return coerceLoadKnobs(cacheConfig, mediation, analytics)
            }
            return cacheConfig
        }

        val mediationName = mediation.toString()
        // The analytics reason is built from the lowercased mediation name followed by
        // "_supports_parallel_load_only".
        if (cacheConfig.isStrategyServed) {
            WildLogger.INSTANCE.log(
                "[Config] invalid config; falling back to PARALLEL " +
                    "mediation=$mediationName cacheConfig.strategy=${cacheConfig.strategy} " +
                    "supported=${capabilities.supportedStrategies}",
                LogLevel.ERROR,
            )
            analytics.configInvalid(
                mediationName = mediationName,
                field = "cacheConfig.strategy",
                value = cacheConfig.strategy.toString(),
                reason = "${mediationName.lowercase()}_supports_parallel_load_only",
            )
        } else {
            WildLogger.INSTANCE.log(
                "[Config] mediation does not support this load strategy; it resolves " +
                    "to PARALLEL mediation=$mediationName strategy=${cacheConfig.strategy}",
                LogLevel.INFO,
            )
        }
        // Every unsupported strategy resolves to PARALLEL.
        return cacheConfig
            .withStrategy(CacheStrategy.PARALLEL)
    }

    /**
     * Each knob is checked and reported on its own, so one config can produce two reports.
     * Example: maxParallelLoads -3 with serialInitialLoadCount -1 replaces only maxParallelLoads
     * with the CacheConfig() default, because -1 is still allowed.
     */
    private fun coerceLoadKnobs(
        cacheConfig: CacheConfig,
        mediation: MediationId,
        analytics: IAnalyticsReporter,
    ): CacheConfig {
        var resolved = cacheConfig
        if (resolved.maxParallelLoads < 0) {
            reportInvalidKnob(
                mediation = mediation,
                analytics = analytics,
                field = "cacheConfig.maxParallelLoads",
                value = resolved.maxParallelLoads.toString(),
                reason = "must_be_non_negative",
            )
            resolved = resolved.copy(maxParallelLoads = CacheConfig().maxParallelLoads)
        }
        // -1 is accepted; only values below it are replaced.
        if (resolved.serialInitialLoadCount < -1) {
            reportInvalidKnob(
                mediation = mediation,
                analytics = analytics,
                field = "cacheConfig.serialInitialLoadCount",
                value = resolved.serialInitialLoadCount.toString(),
                reason = "must_be_at_least_minus_one",
            )
            resolved = resolved.copy(serialInitialLoadCount = CacheConfig().serialInitialLoadCount)
        }
        return resolved
    }

    /**
     * Sends the same field, value and reason to both the ERROR log and analytics.configInvalid.
     */
    private fun reportInvalidKnob(
        mediation: MediationId,
        analytics: IAnalyticsReporter,
        field: String,
        value: String,
        reason: String,
    ) {
        val mediationName = mediation.toString()
        WildLogger.INSTANCE.log(
            "[Config] invalid config; clamping to a safe value mediation=$mediationName " +
                "field=$field value=$value reason=$reason",
            LogLevel.ERROR,
        )
        analytics.configInvalid(
            mediationName = mediationName,
            field = field,
            value = value,
            reason = reason,
        )
    }
}
