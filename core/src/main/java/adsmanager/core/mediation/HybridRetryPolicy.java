package adsmanager.core.mediation;

import adsmanager.core.configuration.CacheConfig;

/**
 * Failure-adaptive retry backoff.
 *
 * **Policy constants** come from [CacheConfig] (`hybridImmediateRetryWindow`, `hybridFixedRetryDelayMs`,
 * `hybridRetryBaseDelayMs`, `hybridRetryMaxDelayMs`, `hybridNetworkErrorSkipsFixedDelay`) — not hardcoded here.
 *
 *   retryCount <= window → fixedDelayMs, or 0 when fixedDelayMs is negative
 *     or when a network error skips the fixed delay ([CacheConfig.getHybridNetworkErrorSkipsFixedDelay])
 *   retryCount > window  → min(base << k, max) for k = min(retryCount - window - 1, 30)
 */
public final class HybridRetryPolicy {
    private final CacheConfig cacheConfig;

    public HybridRetryPolicy(CacheConfig cacheConfig) {
        cacheConfig.getClass();
        this.cacheConfig = cacheConfig;
    }

    /**
     * A retryCount at or below the window, including 0 and negatives, gets the fixed delay. Above
     * it, with window 2, base 1000 and max 60000: retry 3 gives 1000, retry 4 gives 2000, and
     * retry 9 gives 1000 << 6 = 64000, capped to 60000. The shift never exceeds 30.
     */
    public final long nextCooldownMs(int retryCount, boolean networkError) {
        if (retryCount <= this.cacheConfig.getHybridImmediateRetryWindow()) {
            long fixedDelayMs = this.cacheConfig.getHybridFixedRetryDelayMs();
            boolean skipFixedDelay = networkError && this.cacheConfig.getHybridNetworkErrorSkipsFixedDelay();
            return (fixedDelayMs < 0 || skipFixedDelay) ? 0L : fixedDelayMs;
        }
        return Math.min(this.cacheConfig.getHybridRetryBaseDelayMs() << Math.min(retryCount - this.cacheConfig.getHybridImmediateRetryWindow() - 1, 30), this.cacheConfig.getHybridRetryMaxDelayMs());
    }
}
