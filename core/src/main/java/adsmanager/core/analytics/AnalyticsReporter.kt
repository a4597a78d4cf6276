/*
 * Turns ad SDK lifecycle calls into "ads:" events, each with a flat string map of parameters.
 * Every public method builds its own map from helpers that merge smaller maps, where a later map
 * wins on a shared key, and then hands it to send. Send adds the common session keys and custom
 * params, removes the excluded keys, and passes the event to the platform wrapper, telemetry, the
 * crash breadcrumbs and the debug store. State that other calls set first is read at send time:
 * the config, the mediation adapter, the session keys, and the config source that configFetch
 * records for the initialization events. The interrupt tracker is told when views start and end
 * and when the app changes state, so initializationStart can report a view that the previous run
 * left open.
 */
package adsmanager.core.analytics

import adsmanager.core.api.AdError
import adsmanager.core.api.AdType
import adsmanager.core.api.CustomAdImpression
import adsmanager.core.api.IPlatformWrapper
import adsmanager.core.api.IWildAdsMetadata
import adsmanager.core.api.LogLevel
import adsmanager.core.configuration.MediationId
import adsmanager.core.configuration.WildAdsConfig
import adsmanager.core.internal.CacheRequest
import adsmanager.core.internal.IMemoryMonitor
import adsmanager.core.internal.ViewInterruptCause
import adsmanager.core.internal.ViewInterruptSignal
import adsmanager.core.internal.ViewInterruptTracker
import adsmanager.core.internal.ViewInterruptVerdict
import adsmanager.core.mediation.IWildMediationAdapter
import adsmanager.core.mediation.WildAdInfo
import adsmanager.core.mediation.aps.ApsBidOutcome
import adsmanager.core.telemetry.AdsTelemetry
import adsmanager.core.utils.WebViewInfo
import adsmanager.core.utils.WildLogger
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Sends the SDK's "ads:<event>" analytics events through the platform wrapper, and hands each one
 * to telemetry, the crash breadcrumbs and the debug event store.
 */
class AnalyticsReporter(
    private val analyticsWrapper: IPlatformWrapper,
    private val memoryMonitor: IMemoryMonitor,
    private val interruptedViewTracker: ViewInterruptTracker,
    private val deviceFormFactor: String,
    private val crashContext: CrashReportContext = FirebaseCrashReportContext.INSTANCE,
) : IAnalyticsReporter {

    /** Set by the SDK once telemetry exists; every event is counted there too. */
    @Volatile
    var telemetry: AdsTelemetry? = null

    /**
     * Until onConfigurationChanged runs, nothing is blacklisted, every event goes to the crash
     * breadcrumbs, and view tracking stays on.
     */
    @Volatile
    private var config: WildAdsConfig? = null
    @Volatile
    private var metadata: IWildAdsMetadata? = null
    /**
     * When set, every event carries its version as mediation_version, unless the event's own
     * params give that key.
     */
    @Volatile
    private var mediationAdapter: IWildMediationAdapter? = null
    /**
     * Set by setCrashReportKeys; events sent before that carry neither the WebView version nor
     * runtime_id.
     */
    @Volatile
    private var sessionKeys: SdkSessionKeys? = null
    /**
     * Merged into each event after the common keys, so a custom key replaces a common one and the
     * event's own params replace both.
     */
    private val customParams = ConcurrentHashMap<String, String>()
    /**
     * Replaced as a whole by a copy, so send never sees the set half-changed.
     */
    @Volatile
    private var excludedParams: Set<String> = emptySet()
    /** The configuration's source as the last config fetch reported it; the init events carry it. */
    @Volatile
    private var configSource = ""

    override fun onConfigurationChanged(config: WildAdsConfig) {
        this.config = config
    }

    override fun setMetadata(metaData: IWildAdsMetadata) {
        metadata = metaData
    }

    override fun setMediationAdapter(adapter: IWildMediationAdapter) {
        mediationAdapter = adapter
    }

    /**
     * Event parameters are the common session keys, then the custom params, then the event's own;
     * excluded keys are dropped last. Blacklisted events are not sent at all.
     */
    private fun send(event: String, params: Map<String, String> = emptyMap()) {
        val name = "ads:$event"
        // The blacklist is matched against the full prefixed name, e.g. "ads:cache-start".
        if (config?.analyticsBlacklist?.contains(name) == true) return
        // A LinkedHashMap keeps insertion order, so the debug log shows common keys first.
        val all = LinkedHashMap<String, String>()
        sessionKeys?.let {
            all[AnalyticsParamKeys.WEBVIEW_VERSION] = it.webViewVersion
            all["runtime_id"] = it.runtimeId
        }
        all["device_form_factor"] = deviceFormFactor
        mediationAdapter?.let { all["mediation_version"] = it.version }
        all.putAll(customParams)
        all.putAll(params)
        // Runs after all merging, so an excluded key is dropped even when the event itself
        // supplies it.
        excludedParams.forEach { all.remove(it) }
        WildLogger.INSTANCE.log("[Analytics] $name $all", LogLevel.DEBUG)
        // A wrapper failure is only logged; the event still reaches telemetry, the breadcrumbs and
        // the debug store.
        try {
            analyticsWrapper.sendAnalyticsEvent(name, all)
        } catch (t: Throwable) {
            WildLogger.INSTANCE.log("[Analytics] event not sent name=$name reason=${t.javaClass.simpleName}", LogLevel.WARNING)
        }
        telemetry?.countEvent(name, all)
        val telemetryConfig = config?.telemetryConfig
        // With no telemetry config every event becomes a breadcrumb; otherwise only a listed event
        // does, and only while breadcrumbs are enabled, since && binds tighter than ||.
        if (telemetryConfig == null || telemetryConfig.firebaseBreadcrumbsEnabled && name in telemetryConfig.firebaseBreadcrumbEvents) {
            crashContext.logEvent(name, all)
        }
        // The attempt id is null for events that carry none, such as the non-cache events.
        DebugAnalyticsEventStore.getShared().addEvent(DebugAnalyticsEvent(Date(), name, all, all["cache_attempt_id"]))
    }

    /**
     * A null message becomes an empty string, the mediation code is added only when present, and
     * waterfall params come last, so they win on a shared key.
     */
    private fun errorParams(error: AdError): Map<String, String> = buildMap {
        put("error_code", error.errorCode())
        put("error_message", error.message ?: "")
        error.mediationCode?.let { put("mediation_error_code", it) }
        putAll(error.waterfallParams)
    }

    /**
     * Null ad info adds nothing; the internal and waterfall params come last and replace any named
     * key they repeat.
     */
    private fun adInfoParams(adInfo: WildAdInfo?): Map<String, String> = if (adInfo == null) emptyMap() else buildMap {
        put("provider", adInfo.adNetworkName)
        put("ad_unit", adInfo.adUnitId)
        put("revenue", adInfo.revenue.toString())
        put("creative_id", adInfo.creativeId)
        putAll(adInfo.internalParams)
        putAll(adInfo.waterfallParams)
    }

    /**
     * The view params are merged in this order, so the opportunity's custom and analytics params
     * override the base view params, and session stats, when present, override all.
     */
    private fun viewParams(opportunity: AdOpportunityParams, adInfo: WildAdInfo?): Map<String, String> =
        opportunity.getAdsViewParams(adInfo).dictionary + opportunity.customParams + opportunity.analyticsParams(useChecksToReturnValue = true) +
            (opportunity.sessionViewStats?.dictionary ?: emptyMap())

    // App

    override fun internalError(type: String, message: String, detail: String) =
        send("internal-error", mapOf("error_type" to type, "error_message" to message, "error_detail" to detail))

    override fun userConsentUpdate(consent: Boolean, changed: Boolean) =
        send("user-consent-update", mapOf("user_consent" to consent.toString(), "consent_changed" to changed.toString()))

    /**
     * A cold start tells the tracker no view can still be on screen; a warm return says one may
     * be.
     */
    override fun recordAppForeground(coldStart: Boolean) {
        interruptedViewTracker.onForeground(viewStillDetected = !coldStart)
        send("app-foreground", mapOf("cold_start" to coldStart.toString()))
    }

    /**
     * The tracker hears of the background before the event is sent.
     */
    override fun recordAppBackground() {
        interruptedViewTracker.onBackground()
        send("app-background")
    }

    override fun setCustomEventParams(params: Map<String, String>) {
        customParams.putAll(params)
    }

    override fun removeCustomEventParams(keys: Set<String>) {
        keys.forEach { customParams.remove(it) }
    }

    override fun clearCustomEventParams() = customParams.clear()

    /**
     * A copy is kept so later changes to the caller's set have no effect.
     */
    override fun setExcludedEventParams(keys: Set<String>) {
        excludedParams = keys.toSet()
    }

    override fun clearExcludedEventParams() {
        excludedParams = emptySet()
    }

    /**
     * The fixed keys come after the impression's own params and replace any of the same name; a
     * null revenue is sent as an empty string.
     */
    override fun customImpression(impression: CustomAdImpression) = send(
        "custom-impression",
        impression.params + mapOf(
            "source" to impression.source, "type" to impression.adType, "placement" to impression.placement,
            "provider_placement_id" to impression.providerPlacementId, "is_rtb" to impression.isRtb.toString(),
            "revenue" to (impression.revenue?.toString() ?: ""), "currency" to impression.currency,
        ),
    )

    /**
     * The runtime id is made once and kept across calls, so repeated calls change the other keys
     * but not the id; a null first-install id becomes an empty string.
     */
    override fun setCrashReportKeys(projectId: String, environment: String, userId: String): SdkSessionKeys {
        val keys = SdkSessionKeys(
            runtimeId = sessionKeys?.runtimeId ?: UUID.randomUUID().toString(),
            userId = userId,
            firstInstallId = analyticsWrapper.firstInstallId ?: "",
            projectId = projectId,
            environment = environment,
            webViewVersion = WebViewInfo.INSTANCE.version,
        )
        // Stored before the crash context is told, so events from now on carry the WebView version
        // and runtime_id.
        sessionKeys = keys
        crashContext.setSessionKeys(keys)
        return keys
    }

    // Initialization

    override fun initializationStart(initAllVendors: Boolean) {
        // A view that a previous run left open was cut short by the app's end.
        interruptedViewTracker.drainPending()?.let { view ->
            // A view left open in the foreground was surely cut short; one left in the background
            // may have been ended by the system instead.
            val verdict = if (view.signal == "BACKGROUNDED") {
                ViewInterruptVerdict(ViewInterruptCause.BACKGROUNDED, ViewInterruptSignal.SUSPECTED)
            } else {
                ViewInterruptVerdict(ViewInterruptCause.FOREGROUND, ViewInterruptSignal.CONFIRMED)
            }
            // Cause and signal go out as lowercased enum names, e.g. "backgrounded" and
            // "suspected".
            send("view-interrupt", view.viewParams + mapOf(
                AnalyticsParamKeys.INTERRUPT_CAUSE to verdict.cause.name.lowercase(),
                AnalyticsParamKeys.INTERRUPT_SIGNAL to verdict.signal.name.lowercase(),
            ))
        }
        // Sent after any interrupt event, so a view cut short by the previous run is reported
        // before this run's start.
        send("initialization-start", mapOf(
            "init_all_vendors" to initAllVendors.toString(),
            "free_memory_mb" to memoryMonitor.deviceFreeMemoryMB.toString(),
            "first_session" to analyticsWrapper.isFirstSession.toString(),
        ))
    }

    /**
     * The config source is empty until configFetch has run once.
     */
    override fun initializationSuccess(initDurationMs: Long) =
        send("initialization-success", mapOf(
            AnalyticsParamKeys.INIT_DURATION to initDurationMs.toString(),
            AnalyticsParamKeys.CONFIG_SOURCE to configSource,
        ))

    /**
     * The duration is wall-clock now minus the start, e.g. a start at 1000 and a failure at 3500
     * give "2500"; a null reason is sent as an empty string.
     */
    override fun initializationFail(startedAtEpochMs: Long, attemptCount: Int, error: AdError, reason: SdkInitFailureReason?) =
        send("initialization-fail", errorParams(error) + mapOf(
            AnalyticsParamKeys.INIT_DURATION to (System.currentTimeMillis() - startedAtEpochMs).toString(),
            "attempt_count" to attemptCount.toString(),
            AnalyticsParamKeys.FAILURE_REASON to (reason?.value ?: ""),
            AnalyticsParamKeys.CONFIG_SOURCE to configSource,
        ))

    // Configuration

    override fun configFetch(
        mediation: String, playerId: String, source: String, trigger: String,
        latencyMs: Long, cacheHit: Boolean, errorCode: String?, errorMessage: String?,
    ) {
        // Kept before sending, for the initialization success and fail events that follow.
        configSource = source
        // The error keys are added only when they are non-null, so a successful fetch carries
        // neither.
        send("config-fetch", buildMap {
            put("mediation", mediation)
            put("player_id", playerId)
            put(AnalyticsParamKeys.CONFIG_SOURCE, source)
            put("trigger", trigger)
            put(AnalyticsParamKeys.FETCH_DURATION, latencyMs.toString())
            put("cache_hit", cacheHit.toString())
            errorCode?.let { put("error_code", it) }
            errorMessage?.let { put("error_message", it) }
        })
    }

    override fun configInvalid(mediationName: String, field: String, value: String, reason: String) =
        send("config-invalid", mapOf("mediation" to mediationName, "field" to field, "value" to value, "reason" to reason))

    // Mediation initialization

    override fun mediationInitializationStart(mediationId: String, mediationVersion: String) =
        send("mediation-initialization-start", mapOf("mediation" to mediationId, "mediation_version" to mediationVersion))

    /**
     * The per-network map comes first, so the fixed mediation keys replace any same-named network
     * entry.
     */
    override fun mediationInitializationSuccess(mediationId: String, mediationVersion: String, initializationStartTime: Long, networks: Map<String, String>) =
        send("mediation-initialization-success", networks + mapOf(
            "mediation" to mediationId, "mediation_version" to mediationVersion,
            AnalyticsParamKeys.MEDIATION_INIT_DURATION to (System.currentTimeMillis() - initializationStartTime).toString(),
        ))

    override fun mediationInitializationFail(mediationId: String, mediationVersion: String, initializationStartTime: Long, error: AdError) =
        send("mediation-initialization-fail", errorParams(error) + mapOf(
            "mediation" to mediationId, "mediation_version" to mediationVersion,
            AnalyticsParamKeys.MEDIATION_INIT_DURATION to (System.currentTimeMillis() - initializationStartTime).toString(),
        ))

    // Cache

    private fun cacheParams(ad: CacheRequest): Map<String, String> =
        AdsCommonParams(ad.mediation, ad.adType, ad.adUnitId, ad.provider, ad.bidFloor, ad.bidFloorParams, ad.bidCeiling, ad.bidCeilingParams).dictionary +
            ad.apsBidAnalyticsParams() + ad.multiplierAnalyticsParams() + ad.perUnitAnalyticsParams() + mapOf(
                "cache_attempt_id" to ad.attemptId.toString(),
                "strategy" to ad.strategy.toString(),
                "retry_count" to ad.retryCount.toString(),
                "milliseconds_since_cache_start" to (System.currentTimeMillis() - ad.startTimestamp).toString(),
            )

    /**
     * The cache params also time the attempt, from its start timestamp to now.
     */
    override fun cacheStart(ad: CacheRequest) = send("cache-start", cacheParams(ad))

    /**
     * Ad-info params come after the cache params and win on a shared key.
     */
    override fun cacheSuccess(ad: CacheRequest, adInfo: WildAdInfo) = send("cache-success", cacheParams(ad) + adInfoParams(adInfo))

    override fun cacheFail(ad: CacheRequest, error: AdError) = send("cache-fail", cacheParams(ad) + errorParams(error))

    override fun cacheMiss(mediationId: MediationId, adType: AdType) =
        send("cache-miss", mapOf("mediation" to mediationId.toString(), "type" to adType.stringValue))

    /**
     * Null networks are sent as an empty string, so the key is always present.
     */
    override fun cacheSkip(mediationId: MediationId, adType: AdType, reason: AdError, retryCount: Int, networks: String?) =
        send("cache-skip", errorParams(reason) + mapOf(
            "mediation" to mediationId.toString(), "type" to adType.stringValue, "retry_count" to retryCount.toString(),
            "networks" to (networks ?: ""),
        ))

    override fun noFill(mediationId: MediationId, adType: AdType, adFormat: String, reason: NoFillReason) =
        send("no-fill", mapOf("mediation" to mediationId.toString(), "type" to adType.stringValue, "placement" to adFormat, "reason" to reason.toString()))

    override fun adUnderlaySkipped(params: AdOpportunityParams) = send("ad-underlay-skipped", viewParams(params, null))

    // Interstitial / Rewarded

    override fun viewOpportunity(opportunity: AdOpportunityParams) = send("view-opportunity", viewParams(opportunity, null))

    /**
     * Takes view params that are already built, so it adds no analytics params or session stats of
     * its own.
     */
    override fun viewAttempt(opportunity: AdsViewParams) = send("view-attempt", opportunity.dictionary + opportunity.customParams)

    override fun viewOpportunitySuccess(opportunity: AdOpportunityParams) = send("view-opportunity-success", viewParams(opportunity, null))

    override fun viewOpportunityFail(error: AdError, opportunity: AdOpportunityParams) =
        send("view-opportunity-fail", viewParams(opportunity, null) + errorParams(error))

    /**
     * Tracking stays on unless the config explicitly turns it off; a missing config or flag counts
     * as on.
     */
    override fun viewStart(opportunity: AdOpportunityParams, adInfo: WildAdInfo) {
        val params = viewParams(opportunity, adInfo)
        if (config?.viewInterruptEnabled != false) {
            interruptedViewTracker.onViewStart(params, opportunity.opportunityId.toString())
        }
        send("view-start", params)
    }

    override fun viewDisplay(opportunity: AdOpportunityParams, adInfo: WildAdInfo) = send("view-display", viewParams(opportunity, adInfo))

    override fun viewClick(opportunity: AdOpportunityParams, adInfo: WildAdInfo) = send("view-click", viewParams(opportunity, adInfo))

    /**
     * The tracker closes the open view before the event, so a close never leaves it pending.
     */
    override fun viewClose(opportunity: AdOpportunityParams, adInfo: WildAdInfo) {
        interruptedViewTracker.onViewEnded()
        send("view-close", viewParams(opportunity, adInfo) + mapOf(
            AnalyticsParamKeys.MILLISECONDS_SINCE_VIEW_START to opportunity.millisecondsSinceViewStart().toString(),
        ))
    }

    /**
     * A failed view also ends tracking, so it is not later reported as interrupted.
     */
    override fun viewFail(error: AdError, opportunity: AdOpportunityParams, adInfo: WildAdInfo?) {
        interruptedViewTracker.onViewEnded()
        send("view-fail", viewParams(opportunity, adInfo) + errorParams(error))
    }

    /**
     * A reward does not end the view; only close or fail does.
     */
    override fun viewReward(opportunity: AdOpportunityParams, adInfo: WildAdInfo) = send("view-reward", viewParams(opportunity, adInfo))

    // Rewarded button

    override fun rewardedButtonViewOpportunity(mediationId: String, uuid: UUID) =
        send("rewarded-button-view-opportunity", mapOf("mediation" to mediationId, "opportunity_id" to uuid.toString()))

    override fun rewardedButtonViewStart(mediationId: String, uuid: UUID) =
        send("rewarded-button-view-start", mapOf("mediation" to mediationId, "opportunity_id" to uuid.toString()))

    override fun rewardedButtonViewFail(mediationId: String, uuid: UUID, error: AdError) =
        send("rewarded-button-view-fail", errorParams(error) + mapOf("mediation" to mediationId, "opportunity_id" to uuid.toString()))

    // Banner

    private fun bannerParams(opportunity: BannerViewOpportunity, adInfo: WildAdInfo? = null): Map<String, String> =
        adInfoParams(adInfo) + mapOf(
            "placement" to opportunity.placementName,
            "type" to opportunity.adType.stringValue,
            "opportunity_id" to opportunity.id.toString(),
            "milliseconds_since_opportunity_start" to (System.currentTimeMillis() - opportunity.timestamp).toString(),
        )

    /**
     * Merged in order: ad info and banner keys, the caller's events, the APS decision, then the
     * bid-ceiling params, with later maps winning.
     */
    override fun bannerCacheSuccess(opportunity: BannerViewOpportunity, adInfo: WildAdInfo, decision: ApsBidOutcome?, events: Map<String, String>, bidCeilingParams: BidCeilingParams?) =
        send("banner-cache-success", bannerParams(opportunity, adInfo) + events + (decision?.analyticsParams() ?: emptyMap()) +
            (bidCeilingParams?.analyticsParams() ?: emptyMap()))

    /**
     * Age is added only when known; a missing decision or missing bid-ceiling params adds nothing.
     */
    override fun bannerCacheFail(opportunity: BannerViewOpportunity, error: AdError, decision: ApsBidOutcome?, age: Double?, bidCeilingParams: BidCeilingParams?) =
        send("banner-cache-fail", bannerParams(opportunity) + errorParams(error) + (decision?.analyticsParams() ?: emptyMap()) +
            (bidCeilingParams?.analyticsParams() ?: emptyMap()) + (age?.let { mapOf("age" to it.toString()) } ?: emptyMap()))

    override fun bannerViewOpportunityStart(opportunity: BannerViewOpportunity) = send("banner-view-opportunity-start", bannerParams(opportunity))

    /**
     * The autorefresh time is sent only when the banner has one.
     */
    override fun bannerViewStart(opportunity: BannerViewOpportunity, adInfo: WildAdInfo, autorefreshTimeMs: Long?, sessionViewStats: SessionViewStats?, bannerMetadata: Map<String, String>) =
        send("banner-view-start", bannerParams(opportunity, adInfo) + bannerMetadata + (sessionViewStats?.dictionary ?: emptyMap()) +
            (autorefreshTimeMs?.let { mapOf("autorefresh_time_ms" to it.toString()) } ?: emptyMap()))

    override fun bannerViewOpportunityStop(opportunity: BannerViewOpportunity) = send("banner-view-opportunity-stop", bannerParams(opportunity))

    override fun bannerPauseAutoRefresh(opportunity: BannerViewOpportunity) = send("banner-pause-auto-refresh", bannerParams(opportunity))

    override fun bannerStartAutoRefresh(opportunity: BannerViewOpportunity) = send("banner-start-auto-refresh", bannerParams(opportunity))

    override fun bannerViewDisplay(opportunity: BannerViewOpportunity, adInfo: WildAdInfo, bannerMetadata: Map<String, String>) =
        send("banner-view-display", bannerParams(opportunity, adInfo) + bannerMetadata)

    override fun bannerViewClick(opportunity: BannerViewOpportunity, adInfo: WildAdInfo) = send("banner-view-click", bannerParams(opportunity, adInfo))

    override fun bannerViewFail(opportunity: BannerViewOpportunity, error: AdError, adInfo: WildAdInfo) =
        send("banner-view-fail", bannerParams(opportunity, adInfo) + errorParams(error))

    /**
     * The failure happens before any ad exists, so there is no ad info to add.
     */
    override fun bannerViewOpportunityFail(opportunity: BannerViewOpportunity, error: AdError) =
        send("banner-view-opportunity-fail", bannerParams(opportunity) + errorParams(error))
}
