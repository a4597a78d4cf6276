/*
 * Keeps a list of full-screen ad units loaded, hands out the ready ones ranked by effective eCPM
 * score, and reloads units after a close, a display failure, an expiry or a return to the
 * foreground. Load requests go to a CacheCoordinator chosen once from the cache strategy: a
 * HybridLoadCoordinator for HYBRID, otherwise a FullScreenCacheAdapter built around this
 * controller. Each single-unit load runs through loadAdWithAnalytics, which applies the bid floor
 * and ceiling, loads the ad, reports the attempt, and feeds successful eCPMs back into the floor
 * and ceiling calculators. The lifecycle callbacks toggle isStopped and track time spent in the
 * background. Foreground loads start only after caching has been opened by auto-cache, startCache
 * or a configuration change.
 */
package adsmanager.core.mediation

import adsmanager.core.analytics.AnalyticsSummedAd
import adsmanager.core.analytics.BidFloorParams
import adsmanager.core.analytics.IAnalyticsReporter
import adsmanager.core.api.AdError
import adsmanager.core.api.AdType
import adsmanager.core.api.IAdsDelegate
import adsmanager.core.api.LogLevel
import adsmanager.core.configuration.CacheConfig
import adsmanager.core.configuration.CacheStrategy
import adsmanager.core.configuration.MediationId
import adsmanager.core.configuration.WildAdsConfig
import adsmanager.core.internal.CacheRequest
import adsmanager.core.internal.CacheResult
import adsmanager.core.internal.Clock
import adsmanager.core.internal.EcpmMultiplierCalculator
import adsmanager.core.internal.IBidCeilingCalculator
import adsmanager.core.internal.IBidFloorCalculator
import adsmanager.core.internal.IEcpmMultiplierCalculator
import adsmanager.core.internal.IMemoryMonitor
import adsmanager.core.internal.LoadEvent
import adsmanager.core.internal.LoadEventListener
import adsmanager.core.internal.LoadTrigger
import adsmanager.core.internal.SystemClock
import adsmanager.core.utils.AdResult
import adsmanager.core.utils.WildLogger

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The cacheConfig argument is fixed for the controller's lifetime, so its strategy and retry
 * delays never follow later configuration updates.
 */
class WildFullScreenAdCacheController(
    ads: List<IWildFullScreenAd>,
    private val bidFloorCalculator: IBidFloorCalculator,
    private val bidCeilingCalculator: IBidCeilingCalculator,
    private val adType: AdType,
    adsConfig: WildAdsConfig,
    private val mediationId: MediationId,
    private val analytics: IAnalyticsReporter,
    private val memoryMonitor: IMemoryMonitor,
    private val adsDelegate: IAdsDelegate?,
    val lifecycleOwner: LifecycleOwner,
    private val scope: CoroutineScope,
    private val clock: Clock = SystemClock,
    internal val cacheConfig: CacheConfig = adsConfig.effectiveCacheConfig(),
    capabilities: MediationLoadCapabilities = MediationLoadCapabilities(),
    private val loadEventListener: LoadEventListener = LoadEventListener.NONE,
    private val ecpmMultiplierCalculator: IEcpmMultiplierCalculator = EcpmMultiplierCalculator(),
) : IWildFullScreenAdListener, DefaultLifecycleObserver {

    /**
     * onConfigurationChanged replaces this value, and load coroutines read it, so it is volatile.
     */
    @Volatile
    private var adsConfig: WildAdsConfig = adsConfig

    /**
     * A copy-on-write list lets addToAdsList append while load coroutines iterate; each iteration
     * sees the list as it was when the iteration began.
     */
    internal val ads: MutableList<IWildFullScreenAd> = CopyOnWriteArrayList(ads)
    /**
     * Used only to register the lifecycle observer on the main thread.
     */
    private val uiScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Holds the most recent legacy caching pass started by cacheParallel or cacheSequentially.
     */
    private var cacheJob: Job? = null
    /**
     * Guarded by backoffLock, so at most one delayed retry is pending at any time.
     */
    private var backoffJob: Job? = null

    /**
     * Scales the backoff delay and is the default floor index for a load; onStart resets it to 0
     * after a long enough background period.
     */
    internal var retryCount = 0
    /**
     * Set in onStop and consumed and cleared in onStart; null means no stop has been recorded
     * since the last start.
     */
    private var backgroundedAtMs: Long? = null

    /**
     * Allows only one legacy caching pass at a time; startLegacyCache claims it with
     * compareAndSet, and the pass clears it in a finally block.
     */
    internal val isCaching = AtomicBoolean(false)
    /**
     * True between onStop and onStart, which blocks startCache and startLegacyCache.
     */
    internal val isStopped = AtomicBoolean(false)
    /**
     * Once set, this is never cleared here; until it is set, onStart triggers no load.
     */
    private val cachingOpened = AtomicBoolean(false)
    /**
     * Start time of the first attempt in the current load chain, set only when empty; onStart
     * clears it after a long background period.
     */
    val chainStartedAtMs = AtomicReference<Long?>(null)
    @Volatile
    var lastRetryDelayMs: Long = 0L
    val baseDelayMs: Long = cacheConfig.retryBaseDelayMs
    val maxDelayMs: Long = cacheConfig.retryMaxDelayMs
    val shortDelayMs: Long = cacheConfig.retryShortDelayMs
    private val backoffLock = Any()

    /**
     * The coordinator is chosen once here, which is why a strategy change in
     * onConfigurationChanged is only logged.
     */
    private val coordinator: CacheCoordinator = if (cacheConfig.strategy == CacheStrategy.HYBRID) {
        HybridLoadCoordinator(this.ads, cacheConfig, capabilities, scope, hybridCallbacks(), loadEventListener, clock)
    } else {
        FullScreenCacheAdapter(this)
    }

    init {
        // Lifecycle observers have to be registered on the main thread.
        uiScope.launch { lifecycleOwner.lifecycle.addObserver(this@WildFullScreenAdCacheController) }

        // Routes every unit's load, show and expiry callbacks to this controller.
        ads.forEach { ad -> ad.setListener(this) }

        // Reads the auto-cache flag from the adsConfig argument, not from the cacheConfig
        // argument.
        if (adsConfig.effectiveCacheConfig().autoCacheVideoAds) {
            cachingOpened.set(true)
            coordinator.onTrigger(LoadTrigger.INITIALIZATION)
        }
    }

    /**
     * Ready ads sorted from highest to lowest effective score, for example scores 2.0 and 5.0 give
     * the 5.0 ad first. An empty result also records a cache miss and may trigger a load.
     */
    val orderedCandidatesAds: List<IWildFullScreenAd>
        get() {
            val readyAll = ads
                .filter { it.isReady }
                .sortedByDescending { ecpmMultiplierCalculator.getEffectiveScore(it.adInfo) }

            if (readyAll.isEmpty()) cacheMiss()

            return readyAll
        }

    /**
     * Only the single best ready ad, without the cache-miss side effect; null when nothing is
     * ready.
     */
    internal val candidateAd: IWildFullScreenAd? get() = ads.filter { it.isReady }.maxByOrNull { ecpmMultiplierCalculator.getEffectiveScore(it.adInfo) }

    val isAdReady: Boolean
        get() {
            if (ads.isEmpty()) return false

            return ads.any { ad -> ad.isReady }
        }

    val isAnyAdBeingShown: Boolean
        get() = ads.any { it.isBeingShown }

    internal fun areAllAdsReady(): Boolean = ads.all { it.isReady }

    /**
     * The miss is always reported, but no new load is triggered while a backoff retry is pending,
     * so the two do not overlap.
     */
    private fun cacheMiss() {
        analytics.cacheMiss(mediationId, adType)

        if (isRetryPending) return

        coordinator.onTrigger(LoadTrigger.CACHE_MISS)
    }

    /**
     * Opens caching so that later foreground events can also trigger loads.
     */
    fun startCache(trigger: LoadTrigger = LoadTrigger.EXPLICIT) {
        if (isStopped.get()) return

        cachingOpened.set(true)
        coordinator.onTrigger(trigger)
    }

    /**
     * Checks run in order: stopped, an ad on screen, memory limit, then the single-pass guard. A
     * memory-limited call reports a skip and schedules the long backoff delay instead of loading.
     */
    fun startLegacyCache() {
        if (isStopped.get()) return
        if (isAnyAdBeingShown) return

        if (memoryMonitor.isMemoryLimitShowForAdTypeReached(adType)) {
            analytics.cacheSkip(mediationId, adType, AdError.MemoryLimitReached(), retryCount)

            startCacheWithBackoff(shortDelay = false)
            return
        }

        val didStartCaching = isCaching.compareAndSet(false, true)
        if (!didStartCaching) return

        if (cacheConfig.strategy == CacheStrategy.PARALLEL) {
            cacheParallel()
        } else {
            cacheSequentially()
        }
    }

    /**
     * True only while a scheduled retry coroutine is still waiting or running.
     */
    val isRetryPending: Boolean
        get() = synchronized(backoffLock) { backoffJob?.isActive == true }

    /**
     * Cancels any pending retry before scheduling a new one. The delay is base × (retryCount + 1),
     * capped at the maximum: base 1000 ms with retryCount 2 gives 3000 ms, and with retryCount 9
     * the 10000 ms is capped to a 5000 ms maximum. The delay is computed when the coroutine runs.
     */
    fun startCacheWithBackoff(shortDelay: Boolean = false) {
        synchronized(backoffLock) {
            backoffJob?.cancel()
            backoffJob = scope.launch {
                val delayMs = if (shortDelay) shortDelayMs else minOf(baseDelayMs * (retryCount + 1), maxDelayMs)
                lastRetryDelayMs = delayMs
                delay(delayMs)
                startLegacyCache()
            }
        }
    }

    /**
     * Every single-unit request goes through the coordinator with the EXPLICIT trigger, so it
     * follows the active strategy.
     */
    suspend fun loadSpecificAdUnit(adUnitId: String) {
        val trigger = LoadTrigger.EXPLICIT
        coordinator.requestUnit(adUnitId, trigger)
    }

    /**
     * Does nothing for an unknown unit id or for a unit that is loading, ready or on screen.
     */
    internal suspend fun legacyLoadSpecificAdUnit(adUnitId: String) {
        val ad = ads.firstOrNull { it.adUnitConfig.adUnitId == adUnitId } ?: return
        if (ad.isLoading || ad.isReady || ad.isBeingShown) return
        loadAdWithAnalytics(ad = ad, strategy = cacheConfig.strategy)
    }

    // Loads one ad unit and reports the attempt with its bid floor and ceiling to analytics.
    suspend fun loadAdWithAnalytics(
        ad: IWildFullScreenAd,
        strategy: CacheStrategy,
        trigger: LoadTrigger? = null,
        retryOverride: Int? = null,
        floorIndex: Int? = null,
        loadIndex: Int? = null,
        timeoutMsOverride: Long? = null,
        partialOutcome: Boolean? = null,
        chainStartMs: Long? = null,
    ): LoadOutcome {
        // The floor index defaults to the current retryCount. The first element is the value
        // handed to setBidFloor as its second argument, or null when no floor was applied.
        val (floor, params, floorEvent) = calculateAndSetBidFloor(ad, floorIndex ?: retryCount)

        // A missing floor counts as 0.0, so floorEnabled is true only for a positive applied
        // floor.
        val bidFloor = floor ?: 0.0
        val floorEnabled = bidFloor > 0
        val floorEvent4Auction = floorEvent

        // The ceiling is computed and set on the ad before loading, so the load request carries
        // it.
        val bidCeiling = bidCeilingCalculator.calculateBidCeiling(adType, ad.adUnitConfig.adUnitId)
        warnOnEmptyPriceBand(bidCeiling, floor, ad.adUnitConfig.adUnitId)
        ad.setBidCeiling(bidCeiling)

        val start = clock.nowMs()
        // Use the given chain start; otherwise anchor the controller's chain on its first attempt.
        val chainStart = chainStartMs
            ?: run {
                chainStartedAtMs.compareAndSet(null, start)
                chainStartedAtMs.get() ?: start
            }
        // Hybrid loads override retryCount, floor index and load sequence; legacy loads leave the
        // last two null.
        val request = CacheRequest(
            adUnitId = ad.adUnitConfig.adUnitId,
            adType = adType,
            attemptId = UUID.randomUUID(),
            mediation = mediationId.toString(),
            strategy = strategy,
            bidFloor = floor,
            bidFloorParams = params,
            bidCeiling = bidCeiling,
            bidCeilingParams = bidCeilingCalculator.getParams(ad.adUnitConfig.adUnitId),
            startTimestamp = start,
            retryCount = retryOverride ?: retryCount,
            loadTrigger = trigger,
            unitAttemptSeq = loadIndex,
            floorRetryCount = floorIndex,
        )

        analytics.cacheStart(request)

        var failed = false
        var connectionError = false
        var errorCode: String? = null

        val result = ad.load()
        // Read after load returns, so it reflects this attempt's APS bid.
        request.apsBid = ad.lastApsBidOutcome

        when (result) {
            is AdResult.Success -> {
                // Stamping the attempt id and ceiling onto the ad info links later show events to
                // this cache attempt.
                val adInfo = result.value.also { it.cacheAttemptId = request.attemptId.toString(); it.bidCeiling = bidCeiling }

                request.adInfo = adInfo
                stampMultipliers(request, adInfo)
                request.revenue = adInfo.revenue
                request.provider = adInfo.adNetworkName
                request.result = CacheResult.SUCCESS
                request.finishTimestamp = clock.nowMs()

                // Only successful loads feed cached eCPM into the floor and ceiling calculators.
                bidFloorCalculator.recordLatestECPMCached(adType, adInfo.ecpm)
                bidCeilingCalculator.recordCeilingEcpmCached(adType, adInfo.ecpm)

                analytics.cacheSuccess(request, adInfo)
            }

            is AdResult.Failure -> {
                val error = result.error

                stampMultipliers(request, null)
                request.result = CacheResult.FAIL
                request.error = error

                analytics.cacheFail(request, error)

                failed = true
                errorCode = error.errorCode()

                if (error.isConnectionError) {
                    connectionError = true
                }
            }
        }

        // The floor is preserved only for a connection error when the current config for this ad
        // type asks for it.
        val preserveFloor = connectionError && adsConfig.bidFloorConfigFor(adType).preserveBidFloorOnConnectionError

        return LoadOutcome(failed, connectionError, floorEnabled, floor, floorEvent4Auction, errorCode, preserveFloor)
    }

    /**
     * Returns all nulls when the unit has no bid floor enabled, and a null first element when the
     * calculator gives nothing. A non-positive value also gives a null first element unless zero
     * floors are allowed: a calculator pair of (1.5, 0.0) with zero not allowed returns (null,
     * params, 1.5) and sets no floor.
     */
    private fun calculateAndSetBidFloor(ad: IWildFullScreenAd, retryIndex: Int): Triple<Double?, BidFloorParams?, Double?> {
        if (!ad.adUnitConfig.isEnabledWithBidFloor) return Triple(null, null, null)
        val params = bidFloorCalculator.getParams(adType)
        val (floor, fallbackEvent) = bidFloorCalculator.calculateBidFloor(adType, retryIndex) ?: Pair<Double?, Double?>(null, null)

        if (floor == null || fallbackEvent == null) return Triple(null, params, floor)
        if (fallbackEvent <= 0.0 && !params.bidFloorConfig.allowZeroBidFloor) return Triple(null, params, floor)

        ad.setBidFloor(floor, fallbackEvent)
        return Triple(fallbackEvent, params, floor)
    }

    /**
     * Only a positive ceiling is checked, and a missing floor counts as 0.0. A ceiling of 2.0 with
     * a floor of 2.0 warns; a ceiling of 0.5 with no floor does not.
     */
    private fun warnOnEmptyPriceBand(bidCeiling: Double?, bidFloor: Double?, adUnitId: String) {
        if (bidCeiling == null || bidCeiling <= 0) return
        if (bidCeiling > (bidFloor ?: 0.0)) return

        WildLogger.INSTANCE.log(
            "[Load] bid ceiling is at or below the bid floor, so the price band is empty ad_type=$adType ad_unit=$adUnitId",
            LogLevel.WARNING,
        )
    }

    /**
     * Starts all idle units at once and waits for all of them. The finally block releases
     * isCaching even if the pass is cancelled or throws.
     */
    private fun cacheParallel() {
        cacheJob = scope.launch {
            try {
                ads.filter { !it.isLoading && !it.isReady && !it.isBeingShown }
                    .map { ad -> async { loadAdWithAnalytics(ad, CacheStrategy.PARALLEL) } }
                    .awaitAll()
            } finally {
                isCaching.set(false)
            }
        }
    }

    /**
     * Each unit's state is checked just before its turn, so a unit that became ready or busy
     * during an earlier load is skipped.
     */
    private fun cacheSequentially() {
        cacheJob = scope.launch {
            try {
                for (ad in ads) {
                    if (ad.isLoading || ad.isReady || ad.isBeingShown) continue
                    loadAdWithAnalytics(ad, CacheStrategy.SERIAL)
                }
            } finally {
                isCaching.set(false)
            }
        }
    }

    /**
     * Adapts the controller for the hybrid loader. performLoad passes retryIndex as the retry
     * override and floorSnapshot as the floor index, tagged HYBRID.
     */
    private fun hybridCallbacks(): AdUnitLoader.Callbacks = object : AdUnitLoader.Callbacks {
        override fun isAnyAdBeingShown(): Boolean = this@WildFullScreenAdCacheController.isAnyAdBeingShown
        override fun isControllerStopped(): Boolean = isStopped.get()
        override fun isMemoryLimited(): Boolean = memoryMonitor.isMemoryLimitShowForAdTypeReached(adType)

        override fun reportMemorySkip(trigger: String, retryIndex: Int) = analytics.cacheSkip(mediationId, adType, AdError.MemoryLimitReached(), retryIndex, trigger)

        override fun onUnitLoadCompleted(unit: AdUnitLoader, success: Boolean) { /* no-op */ }

        override fun onRetryDue(unit: AdUnitLoader) { /* no-op */ }

        override suspend fun performLoad(
            ad: IWildFullScreenAd,
            trigger: LoadTrigger,
            retryIndex: Int,
            floorSnapshot: Int,
            loadIndex: Int,
            timeoutMs: Long,
            partialOutcome: Boolean,
            chainStartMs: Long,
        ): LoadOutcome = loadAdWithAnalytics(ad, CacheStrategy.HYBRID, trigger, retryIndex, floorSnapshot, loadIndex, timeoutMs, partialOutcome, chainStartMs)
    }

    /**
     * Pairs each unit with its current eCPM multiplier for analytics.
     */
    internal fun summedAds(): List<AnalyticsSummedAd> = ads.map { AnalyticsSummedAd(it, ecpmMultiplierCalculator.ecpmMultiplier(it.adInfo)) }

    /**
     * Failures pass null ad info, so the multiplier fields are still filled for failed attempts.
     */
    private fun stampMultipliers(request: CacheRequest, adInfo: WildAdInfo?) {
        val m = ecpmMultiplierCalculator.multipliersFor(adInfo)

        request.creativeMultiplier = m.creative
        request.adNetMultiplier = m.adNet
        request.ecpmMultiplier = m.ecpm
    }

    /**
     * Sends a diagnostic event keyed to the expired unit.
     */
    private fun emitExpiredReloadEvent(reload: ExpiredAdReload, diagnostic: String) = loadEventListener.onLoadEvent(LoadEvent(adType, reload.expired.adUnitId, "expired-reload", diagnostic))

    /**
     * Nothing is reported when no delegate is set.
     */
    override fun onAdLoaded(adInfo: WildAdInfo) = adsDelegate?.adCached(adInfo) ?: Unit

    /**
     * A displayed eCPM feeds the floor calculator, and a paid impression below feeds the ceiling
     * calculator.
     */
    override fun onAdDisplayed(adInfo: WildAdInfo, isCallbackFromInit: Boolean) = bidFloorCalculator.recordLatestECPMImpression(adType, adInfo.ecpm)

    /**
     * A failed display and a close both hand the unit back to the coordinator, each with its own
     * reload trigger.
     */
    override fun onAdDisplayFailed(error: AdError, adInfo: WildAdInfo) = coordinator.onAdShowFinished(adInfo.adUnitId, LoadTrigger.RELOAD_AFTER_DISPLAY_FAILURE)

    override fun onAdRewarded(adInfo: WildAdInfo) { /* ad refresh handled on close */
    }

    override fun onAdClicked(adInfo: WildAdInfo) { /* ad refresh handled on close */
    }

    override fun onAdClosed(adInfo: WildAdInfo) = coordinator.onAdShowFinished(adInfo.adUnitId, LoadTrigger.RELOAD_AFTER_CLOSE)

    override fun onAdImpressionPaid(adInfo: WildAdInfo) = bidCeilingCalculator.recordLatestECPMPaid(adType, adInfo.ecpm)

    /**
     * An expiry reload is recorded as its own attempt with the EXPIRED_RELOAD trigger and is
     * linked to the expired attempt id; it has no floor params.
     */
    override fun onExpiredAdReloaded(reload: ExpiredAdReload) {
        val request = CacheRequest(
            adUnitId = reload.expired.adUnitId,
            adType = adType,
            attemptId = UUID.randomUUID(),
            startTimestamp = clock.nowMs(),
            mediation = mediationId.toString(),
            strategy = cacheConfig.strategy,
            bidFloor = reload.expired.bidFloor,
            bidFloorParams = null,
            loadTrigger = LoadTrigger.EXPIRED_RELOAD,
            expiredCacheAttemptId = reload.expired.cacheAttemptId,
        )

        when (reload) {
            is ExpiredAdReload.Filled -> {
                // Only an ad that was acted on is linked to this attempt.
                val adInfo = reload.reloaded

                if (reload.actedOn) {
                    adInfo.cacheAttemptId = request.attemptId.toString()
                }

                request.adInfo = adInfo
                request.replacedExpiredAd = reload.actedOn
                stampMultipliers(request, adInfo)
                request.revenue = adInfo.revenue
                request.provider = adInfo.adNetworkName
                request.result = CacheResult.SUCCESS
                request.finishTimestamp = clock.nowMs()

                emitExpiredReloadEvent(reload, "filled replaced_expired_ad=${reload.actedOn} ad_network=${adInfo.adNetwork.rawValue}")
                analytics.cacheSuccess(request, adInfo)
            }

            is ExpiredAdReload.Failed -> {
                stampMultipliers(request, null)
                request.result = CacheResult.FAIL
                request.error = reload.error

                emitExpiredReloadEvent(reload, "failed dropped=${reload.actedOn} error=${reload.error.errorCode()}")
                analytics.cacheFail(request, reload.error)

                // The expired ad was dropped, so start a fresh load.
                if (reload.actedOn) {
                    coordinator.onTrigger(LoadTrigger.RELOAD_AFTER_EXPIRY_FAILURE)
                }
            }
        }
    }

    /**
     * A strategy change is only logged; other settings read from adsConfig take effect at once.
     * With auto-cache on and the controller not stopped, caching opens and a CONFIG_CHANGE load is
     * triggered.
     */
    fun onConfigurationChanged(newAdsConfig: WildAdsConfig) {
        val incomingStrategy = newAdsConfig.effectiveCacheConfig().strategy
        if (incomingStrategy != cacheConfig.strategy) {
            if (WildLogger.INSTANCE.isLoggable(LogLevel.DEBUG)) {
                WildLogger.INSTANCE.log("[Cache] cacheConfig.strategy changed mid-session; the load strategy is fixed at init, so the new value applies from the next launch", LogLevel.DEBUG)
            }
        }

        adsConfig = newAdsConfig

        if (adsConfig.effectiveCacheConfig().autoCacheVideoAds && !isStopped.get()) {
            cachingOpened.set(true)
            coordinator.onTrigger(LoadTrigger.CONFIG_CHANGE)
        }
    }

    /**
     * isStopped is cleared even when caching is not open. With a 30000 ms reset threshold, a 45000
     * ms background resets retryCount, clears the chain start and triggers a load, while a 10000
     * ms background triggers a load only if no retry is pending. A start with no recorded stop
     * counts as an infinite duration but keeps the chain start.
     */
    override fun onStart(owner: LifecycleOwner) {
        isStopped.set(false)

        val backgroundedAt = backgroundedAtMs
        val hadBackgrounded = backgroundedAt != null
        val backgroundDurationMs = if (backgroundedAt != null) clock.nowMs() - backgroundedAt else Long.MAX_VALUE
        backgroundedAtMs = null

        if (!cachingOpened.get()) return

        if (backgroundDurationMs >= cacheConfig.foregroundBackoffResetMs) {
            retryCount = 0
            if (hadBackgrounded) chainStartedAtMs.set(null)
            coordinator.onTrigger(LoadTrigger.APP_FOREGROUND)
        } else if (!isRetryPending) {
            coordinator.onTrigger(LoadTrigger.APP_FOREGROUND)
        }
    }

    /**
     * Marks the controller stopped, records when the app went to the background, and lets the
     * coordinator stop its work.
     */
    override fun onStop(owner: LifecycleOwner) {
        isStopped.set(true)
        backgroundedAtMs = clock.nowMs()

        coordinator.onStop()
    }

    override fun onCreate(owner: LifecycleOwner) { /* no-op */
    }

    override fun onResume(owner: LifecycleOwner) { /* no-op */
    }

    override fun onPause(owner: LifecycleOwner) { /* no-op */
    }

    override fun onDestroy(owner: LifecycleOwner) { /* no-op */
    }

    /**
     * The unit is listened to before the coordinator learns of it, so callbacks from its first
     * load reach this controller.
     */
    fun addToAdsList(ad: IWildFullScreenAd) {
        ads.add(ad)
        ad.setListener(this)
        coordinator.onUnitRegistered(ad)
    }

    val adUnitIds: List<String>
        get() = ads.map { it.adUnitConfig.adUnitId }

    val loadStateSnapshots: List<AdUnitLoadStateSnapshot>
        get() = coordinator.snapshots()

    /**
     * For example, HYBRID with serialInitialLoadCount 2 and maxParallelLoads 3 gives "HYBRID
     * M2/N3".
     */
    fun loadBehaviorLabel(): String = when (cacheConfig.strategy) {
        CacheStrategy.HYBRID -> "HYBRID M${cacheConfig.serialInitialLoadCount}/N${cacheConfig.maxParallelLoads}"
        CacheStrategy.SERIAL -> "SERIAL"
        CacheStrategy.PARALLEL -> "PARALLEL"
    }
}
