/*
 * Records one attempt to load and cache an ad for a unit: fixed inputs such as identity, start
 * time, strategy and bid floor or ceiling, plus mutable fields updated as the attempt runs,
 * retries and finishes. Three methods turn parts of that record into string maps for analytics.
 */
package adsmanager.core.internal

import adsmanager.core.analytics.BidCeilingParams
import adsmanager.core.analytics.BidFloorParams
import adsmanager.core.api.AdType
import adsmanager.core.configuration.CacheStrategy
import adsmanager.core.mediation.WildAdInfo
import adsmanager.core.mediation.aps.ApsBidOutcome
import java.util.UUID

/**
 * As a data class, its equality and hash include the var fields, so they change whenever an
 * outcome field is updated; lastStartTimestamp starts equal to startTimestamp.
 */
data class CacheRequest(
    val adUnitId: String,
    val adType: AdType,
    val attemptId: UUID,
    val startTimestamp: Long,
    val mediation: String,
    val strategy: CacheStrategy,
    val bidFloor: Double?,
    val bidFloorParams: BidFloorParams?,
    val bidCeiling: Double? = null,
    val bidCeilingParams: BidCeilingParams? = null,
    var apsBid: ApsBidOutcome? = null,
    var creativeMultiplier: Double = 1.0,
    var adNetMultiplier: Double = 1.0,
    var ecpmMultiplier: Double = 1.0,
    var revenue: Double? = null,
    var provider: String? = null,
    var result: CacheResult? = null,
    var adInfo: WildAdInfo? = null,
    var lastStartTimestamp: Long = startTimestamp,
    var retryCount: Int = 0,
    var finishTimestamp: Long? = null,
    var error: Throwable? = null,
    // Per-unit attempt tracking (nullable)
    val loadTrigger: LoadTrigger? = null,
    val expiredCacheAttemptId: String? = null,
    var replacedExpiredAd: Boolean? = null,
    val unitAttemptSeq: Int? = null,
    val backoffDelayMs: Long? = null,
    val phasedMode: Boolean? = null,
    val floorRetryCount: Int? = null,
) {
    /**
     * Returns an empty map when no APS bid is attached.
     */
    fun apsBidAnalyticsParams(): Map<String, String> =
        apsBid?.analyticsParams().orEmpty()

    /**
     * Always yields all three keys; untouched multipliers report "1.0".
     */
    fun multiplierAnalyticsParams(): Map<String, String> =
        mapOf(
            "creative_multiplier" to creativeMultiplier.toString(),
            "adnet_multiplier" to adNetMultiplier.toString(),
            "ecpm_multiplier" to ecpmMultiplier.toString(),
        )

    /**
     * Adds only the fields that are non-null, so unitAttemptSeq = 3 with the rest null gives just
     * {"unit_attempt_seq" to "3"}.
     */
    fun perUnitAnalyticsParams(): Map<String, String> = buildMap {
        loadTrigger?.let { put("load_trigger", it.value) }
        unitAttemptSeq?.let { put("unit_attempt_seq", it.toString()) }
        backoffDelayMs?.let { put("backoff_delay_ms", it.toString()) }
        phasedMode?.let { put("phased_mode", it.toString()) }
        floorRetryCount?.let { put("floor_retry_count", it.toString()) }
        expiredCacheAttemptId?.let { put("expired_cache_attempt_id", it) }
        replacedExpiredAd?.let { put("replaced_expired_ad", it.toString()) }
    }
}
