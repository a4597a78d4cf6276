package adsmanager.core.configuration

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Caching behaviour. [strategy] falls back to [CacheStrategy.HYBRID] when none was served;
 * the remaining fields are policy tuning.
 */
@Serializable
data class CacheConfig(
    @SerialName("strategy") private val servedStrategy: CacheStrategy? = null,
    val autoCacheVideoAds: Boolean = true,
    val autoCacheBanner: Boolean = true,
    val phasedInitialLoad: Boolean = true,
    val retryBaseDelayMs: Long = 1_000L,
    val retryMaxDelayMs: Long = 32_000L,
    val retryShortDelayMs: Long = 500L,
    // Hybrid retry cadence.
    val hybridImmediateRetryWindow: Int = 10,
    // Fixed delay between the first retries. Default -1.
    val hybridFixedRetryDelayMs: Long = -1L,
    // Whether a network failure skips the fixed retry delay. Default false.
    val hybridNetworkErrorSkipsFixedDelay: Boolean = false,
    val hybridRetryBaseDelayMs: Long = 5_000L,
    val hybridRetryMaxDelayMs: Long = 60_000L,
    // Number of initial loads done serially. Default 1.
    val serialInitialLoadCount: Int = 1,
    val maxParallelLoads: Int = 2,
    // Default 60_000 (60s).
    val foregroundBackoffResetMs: Long = 60_000L,
) {
    /**
     * The active strategy: the served one, or [CacheStrategy.HYBRID] when none was served.
     */
    val strategy: CacheStrategy
        get() = servedStrategy ?: CacheStrategy.HYBRID

    /** Whether a strategy was explicitly served. */
    val isStrategyServed: Boolean
        get() = servedStrategy != null

    /** Returns a copy with [strategy] set as the served strategy. */
    fun withStrategy(strategy: CacheStrategy): CacheConfig = copy(servedStrategy = strategy)
}
