package adsmanager.core.internal;

import adsmanager.core.analytics.BidCeilingParams;
import adsmanager.core.analytics.IAnalyticsReporter;
import adsmanager.core.api.AdType;
import adsmanager.core.api.LogLevel;
import adsmanager.core.configuration.BidCeilingAlgorithm;
import adsmanager.core.configuration.BidCeilingBaseEcpm;
import adsmanager.core.configuration.BidCeilingConfig;
import adsmanager.core.configuration.MediationId;
import adsmanager.core.configuration.WildAdsConfig;
import adsmanager.core.utils.WildLogger;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The default [IBidCeilingCalculator]. Holds all bid-ceiling state — the live per-ad-unit rules
 * and the eCPM observations the multiplier algorithm builds on — and decides the bid ceiling for
 * an ad unit.
 *
 * An eCPM observation is one of:
 *  - `FIRST_CACHED` — the first positive eCPM [recordCeilingEcpmCached] saw for the ad type;
 *  - `LAST_CACHED` — the most recent eCPM [recordCeilingEcpmCached] saw, i.e. what the cache holds now;
 *  - `LAST_PAID` — the most recent positive eCPM [recordLatestECPMPaid] saw.
 *
 * [recordCeilingEcpmCached] does not branch on the active rule's base eCPM; [calculateBidCeiling]
 * then reads the rule's configured observation.
 *
 * Mediation-gated: while anything other than MAX is mediating, [calculateBidCeiling] and
 * [getParams] return null.
 *
 * Use to:
 *  - hold the live `bidCeilingConfig` rules behind the [onConfigurationChanged] swap;
 *  - fold each resolved ad's eCPM in through [recordCeilingEcpmCached] and [recordLatestECPMPaid];
 *  - decide and hand back the bid ceiling through [calculateBidCeiling].
 */
final class BidCeilingCalculator(
    private val analytics: IAnalyticsReporter? = null,
) : IBidCeilingCalculator {
    /**
     * These maps are never cleared, so observations survive configuration changes.
     */
    private val firstCachedAdEcpm = ConcurrentHashMap<AdType, Double>()
    private val lastCachedCeilingEcpm = ConcurrentHashMap<AdType, Double>()
    private val lastPaidAdEcpm = ConcurrentHashMap<AdType, Double>()

    @Volatile
    private var resolvedMediation: MediationId? = null

    @Volatile
    private var bidCeilings: Map<String, BidCeilingConfig> = emptyMap()

    override fun onConfigurationChanged(config: WildAdsConfig) {
        val ceiling = config.bidCeilingConfig
        val rules =
            if (ceiling.enabled) ceiling.adUnits.mapValues { (_, override) -> override.toConfig(ceiling) }
            else emptyMap()
        // The whole rule map is replaced with one volatile write, so a concurrent reader sees
        // either the old or the new set, never a partial one. A disabled config leaves it empty,
        // so every ad unit gets no ceiling.
        bidCeilings = rules
        warnOnUnknownBidCeilingAdUnits(config)
        warnOnInertLastPaidBidCeiling(config, rules)
        reportImplausibleFixedValues(ceiling, rules)
    }

    override fun onMediationResolved(mediation: MediationId) {
        resolvedMediation = mediation
    }

    override fun recordCeilingEcpmCached(
        adType: AdType,
        ecpm: Double,
    ) {
        // This is stored even when zero or negative. baseEcpmObservation then yields null for
        // LAST_CACHED until a positive eCPM is cached again.
        lastCachedCeilingEcpm[adType] = ecpm
        // Only the first positive eCPM sticks. Later ones never replace it.
        if (ecpm > 0) firstCachedAdEcpm.putIfAbsent(adType, ecpm)
    }

    override fun recordLatestECPMPaid(
        adType: AdType,
        ecpm: Double,
    ) {
        // A non-positive paid eCPM is ignored, and the previous value stays.
        if (ecpm > 0) lastPaidAdEcpm[adType] = ecpm
    }

    override fun calculateBidCeiling(
        adType: AdType,
        adUnitId: String,
    ): Double? {
        // This returns null until onMediationResolved reports MAX.
        if (resolvedMediation != MediationId.MAX) return null
        val rule = bidCeilings[adUnitId] ?: return null
        if (!rule.enabled) return null
        return when (rule.algorithm) {
            // A fixed value at or below zero means no ceiling, not a zero ceiling.
            BidCeilingAlgorithm.ABSOLUTE -> rule.fixedValue.takeIf { it > 0 }
            BidCeilingAlgorithm.MULTIPLIER ->
                if (rule.multiplier <= 0) {
                    null
                } else {
                    // For example, an observation of 2.0 with a multiplier of 1.5 gives a ceiling
                    // of 3.0. A missing observation gives null.
                    baseEcpmObservation(adType, rule.baseEcpm)?.let { it * rule.multiplier }
                }
        }
    }

    override fun getParams(adUnitId: String): BidCeilingParams? {
        if (resolvedMediation != MediationId.MAX) return null
        // Unlike calculateBidCeiling, this also returns params for a disabled rule.
        return bidCeilings[adUnitId]?.let { BidCeilingParams(it) }
    }

    /**
     * A missing or non-positive observation yields null for every base.
     */
    private fun baseEcpmObservation(
        adType: AdType,
        baseEcpm: BidCeilingBaseEcpm,
    ): Double? =
        when (baseEcpm) {
            BidCeilingBaseEcpm.FIRST_CACHED -> firstCachedAdEcpm[adType]
            BidCeilingBaseEcpm.LAST_CACHED -> lastCachedCeilingEcpm[adType]
            BidCeilingBaseEcpm.LAST_PAID -> lastPaidAdEcpm[adType]
        }?.takeIf { it > 0 }

    internal companion object {
        /**
         * A positive fixed bid ceiling below this sits below any plausible eCPM and is likely a
         * per-impression revenue value; such values are reported as a config error. A value at
         * or below zero sets no ceiling.
         */
        const val MIN_PLAUSIBLE_FIXED_VALUE: Double = 0.1
    }

    private fun warnOnInertLastPaidBidCeiling(
        config: WildAdsConfig,
        bidCeilings: Map<String, BidCeilingConfig>,
    ) {
        if (config.impressionTriggerConfig.useRevenueCallback) return
        val maxConfig = config.maxConfig ?: return
        val resolvable = ArrayList<String>()
        (maxConfig.interstitialAdUnits + maxConfig.rewardedAdUnits).forEach { resolvable.add(it.adUnitId) }
        if (resolvable.isEmpty()) return
        val inert =
            resolvable.any { id ->
                val rule = bidCeilings[id] ?: return@any false
                // These are the same conditions under which calculateBidCeiling uses the
                // multiplier path.
                rule.enabled &&
                    rule.algorithm == BidCeilingAlgorithm.MULTIPLIER &&
                    rule.multiplier > 0 &&
                    rule.baseEcpm == BidCeilingBaseEcpm.LAST_PAID
            }
        // A single warning covers all matching units.
        if (!inert) return
        WildLogger.INSTANCE.log(
            "[Config] bid ceiling base eCPM never resolves for interstitial or rewarded " +
                "without the revenue callback base_ecpm=LAST_PAID use_revenue_callback=false",
            LogLevel.WARNING,
        )
    }

    /**
     * Reports enabled absolute rules whose positive fixed value is below
     * [MIN_PLAUSIBLE_FIXED_VALUE].
     */
    private fun reportImplausibleFixedValues(
        ceiling: BidCeilingConfig,
        bidCeilings: Map<String, BidCeilingConfig>,
    ) {
        // every ad unit without its own value shares the default, so the first such row answers for all of them
        var reportedDefaultRow = false
        bidCeilings.forEach { (adUnitId, rule) ->
            if (rule.algorithm != BidCeilingAlgorithm.ABSOLUTE) return@forEach
            // disabled rules are inert
            if (!rule.enabled) return@forEach
            // a value at or below zero sets no ceiling — not a bad number
            if (rule.fixedValue <= 0.0) return@forEach
            // only a positive value no eCPM can plausibly be is a defect
            if (rule.fixedValue >= MIN_PLAUSIBLE_FIXED_VALUE) return@forEach
            // one row per ad-unit override but one for the shared default, which every ad
            // unit without its own value inherits
            val fromTheCompanionDefault = ceiling.adUnits[adUnitId]?.fixedValue == null
            // Override rows are reported one by one. The shared default is reported once.
            if (fromTheCompanionDefault) {
                if (reportedDefaultRow) return@forEach
                reportedDefaultRow = true
            }
            val field =
                if (fromTheCompanionDefault) "bidCeilingConfig.fixedValue" else "bidCeilingConfig.adUnits.$adUnitId.fixedValue"
            WildLogger.INSTANCE.log(
                "[Config] bid ceiling fixed value is below a plausible eCPM " +
                    "and may be per-impression revenue field=$field",
                LogLevel.ERROR,
            )
            // Mediation may still be unresolved here, and nothing is reported when analytics is
            // null.
            analytics?.configInvalid(
                resolvedMediation?.toString().orEmpty(),
                field,
                rule.fixedValue.toString(),
                "fixed_value_below_plausible_ecpm",
            )
        }
    }

    private fun warnOnUnknownBidCeilingAdUnits(config: WildAdsConfig) {
        val overrides = config.bidCeilingConfig.adUnits
        if (overrides.isEmpty()) return
        val maxConfig = config.maxConfig ?: return
        val configured =
            (maxConfig.bannerAdUnits.take(1) + maxConfig.interstitialAdUnits + maxConfig.rewardedAdUnits)
                .mapTo(mutableSetOf()) { it.adUnitId }
        // When MAX lists no units at all, no override is flagged.
        if (configured.isEmpty()) return
        overrides.keys.filterNot { it in configured }.forEach { adUnitId ->
            WildLogger.INSTANCE.log(
                "[Config] bid ceiling override references an unknown ad unit ad_unit=$adUnitId",
                LogLevel.WARNING,
            )
        }
    }
}
