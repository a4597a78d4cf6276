/*
 * Keeps one AdUnitLoader per registered ad and routes coordinator events (triggers, finished
 * shows, explicit unit requests, stop) to those loaders. While the phase flag is unset,
 * non-explicit triggers and each successful load call advancePhase. It requests one idle, unready
 * ad at a time, and only when no unit is loading or waiting to retry. Once enough ads are ready it
 * sets the flag and sweeps all loaders, and after that every trigger sweeps. All loaders share one
 * retry policy and, when maxParallelLoads is positive, one semaphore.
 */
package adsmanager.core.mediation

import adsmanager.core.api.LogLevel
import adsmanager.core.configuration.CacheConfig
import adsmanager.core.internal.Clock
import adsmanager.core.internal.LoadEventListener
import adsmanager.core.internal.LoadTrigger
import adsmanager.core.internal.SystemClock
import adsmanager.core.utils.WildLogger
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Semaphore


// Hybrid load coordinator: one AdUnitLoader per ad, parallel loads with HybridRetryPolicy
// retries and an optional phased initial load.
internal class HybridLoadCoordinator(
    loadableAds: List<IWildFullScreenAd>,
    config: CacheConfig,
    capabilities: MediationLoadCapabilities,
    private val scope: CoroutineScope,
    private val callbacks: AdUnitLoader.Callbacks,
    private val loadEventListener: LoadEventListener = LoadEventListener.NONE,
    private val clock: Clock = SystemClock,
) : CacheCoordinator {

    /**
     * A single policy instance is handed to every loader built by newLoader.
     */
    private val retryPolicy = HybridRetryPolicy(config)
    private val managesInternalRetry = capabilities.managesInternalRetry
    private val serialInitialLoadCount = config.serialInitialLoadCount

    /**
     * A non-positive maxParallelLoads gives no semaphore; for example, 3 creates a semaphore with
     * three permits and none acquired up front.
     */
    private val loadLimiter: Semaphore? = config.maxParallelLoads
        .takeIf { it > 0 }
        ?.let { Semaphore(it, 0) }
    /**
     * Copy-on-write iteration works on a snapshot, so sweep and advancePhase can loop while
     * onUnitRegistered replaces entries.
     */
    private val loaders = CopyOnWriteArrayList(loadableAds.map { newLoader(it) })
    /**
     * Starts completed when phasing is off or there are no ads, so non-explicit triggers go
     * straight to sweep.
     */
    private val phaseCompleted = AtomicBoolean(!config.phasedInitialLoad || loadableAds.isEmpty())

    private fun advancePhase() {
        // fast path: skip all internal work once the phase is already done.
        if (phaseCompleted.get()) return
        val stateItems = loaders.map { loader ->
            loader to loader.state
        }
        // An ad counts as ready if its loader reports READY or the ad itself reports isReady.
        val readyCount = stateItems.count { (loader, state) ->
            state == AdUnitLoadState.READY || loader.ad.isReady
        }
        // Every loader is ready, so the phase ends with only a log and no sweep.
        if (readyCount == stateItems.size) {
            markPhaseCompleted()
            return
        }

        // A negative count means all loaders must be ready. For example, 2 with five loaders ends
        // the phase at two ready ads, and 0 ends it on the first call.
        val serialReadyQuota = if (serialInitialLoadCount >= 0) {
            serialInitialLoadCount
        } else {
            stateItems.size
        }
        if (readyCount >= serialReadyQuota) {
            // serial quota reached: mark the phase once and sweep all loaders.
            if (phaseCompleted.compareAndSet(false, true)) {
                if (WildLogger.INSTANCE.isLoggable(LogLevel.DEBUG)) {
                    WildLogger.INSTANCE.log(
                        "[Load] serial initial quota reached; steady state is parallel quota=$serialReadyQuota",
                        LogLevel.DEBUG,
                    )
                }
                sweep(LoadTrigger.PHASED_INITIAL)
            }
            return
        }

        // wait until no unit is loading or waiting to retry before requesting the next ad.
        val hasLoadingUnit = stateItems.any { (_, state) ->
            state.isLoadPending() || state == AdUnitLoadState.RETRY_WAIT
        }
        // Only the first IDLE, unready loader is asked, so initial loads run one after another. A
        // failed load does not call advancePhase, and RETRY_WAIT blocks the next request until
        // that unit succeeds.
        if (!hasLoadingUnit) {
            stateItems.firstOrNull { (loader, state) ->
                state == AdUnitLoadState.IDLE && !loader.ad.isReady
            }?.first?.requestLoad(LoadTrigger.PHASED_INITIAL, immediate = true)
        }
    }

    private fun markPhaseCompleted() {
        if (phaseCompleted.compareAndSet(false, true)) {
            if (WildLogger.INSTANCE.isLoggable(LogLevel.DEBUG)) {
                WildLogger.INSTANCE.log("[Load] phased initial load completed; steady state is parallel", LogLevel.DEBUG)
            }
        }
    }

    private fun newLoader(ad: IWildFullScreenAd) = AdUnitLoader(
        ad = ad,
        retryPolicy = retryPolicy,
        managesInternalRetry = managesInternalRetry,
        scope = scope,
        callbacks = object : AdUnitLoader.Callbacks by callbacks {
            // Forwards first, then on success advances the phase, so each serial load is started
            // by the success of the previous one.
            override fun onUnitLoadCompleted(loader: AdUnitLoader, success: Boolean) {
                callbacks.onUnitLoadCompleted(loader, success)
                if (success) {
                    advancePhase()
                }
            }

            // After forwarding, the due retry is fed straight back into the same loader.
            override fun onRetryDue(loader: AdUnitLoader) {
                callbacks.onRetryDue(loader)
                loader.requestLoad(LoadTrigger.RETRY_AFTER_FAILURE)
            }
        },
        loadLimiter = loadLimiter,
        loadEventListener = loadEventListener,
        clock = clock,
    )

    override fun onStop() {
        loaders.forEach(AdUnitLoader::onStop)
    }

    /**
     * Only the matching loader is reset, but all loaders are swept with the show's trigger,
     * whatever the phase.
     */
    override fun onAdShowFinished(adUnitId: String, trigger: LoadTrigger) {
        loaders.firstOrNull { it.adUnitId == adUnitId }?.onShowFinished()
        sweep(trigger)
    }

    /**
     * Forces a load on the loader with this id; an unknown id does nothing.
     */
    override suspend fun requestUnit(adUnitId: String, trigger: LoadTrigger) {
        loaders.firstOrNull { it.adUnitId == adUnitId }
            ?.requestLoad(trigger = trigger, force = true)
    }

    /**
     * EXPLICIT always sweeps with force, even mid-phase. Other triggers only advance the phase
     * until it is completed.
     */
    override fun onTrigger(trigger: LoadTrigger) {
        when (trigger) {
            LoadTrigger.EXPLICIT -> sweep(trigger, explicitLoad = true)
            else -> {
                if (!phaseCompleted.get()) {
                    advancePhase()
                } else {
                    sweep(trigger)
                }
            }
        }
    }

    /**
     * Replaces any loader with the same ad unit id, dropping its state. The new loader goes at the
     * end, which moves it last in phased order.
     */
    override fun onUnitRegistered(ad: IWildFullScreenAd) {
        loaders.removeIf { it.adUnitId == ad.adUnitConfig.adUnitId }
        loaders.add(newLoader(ad))
    }

    override fun snapshots(): List<AdUnitLoadStateSnapshot> = loaders.map { it.snapshot() }

    private fun sweep(trigger: LoadTrigger, explicitLoad: Boolean = false) {
        // requests a load from every loader with the given trigger.
        for (loader in loaders) loader.requestLoad(trigger, force = explicitLoad)
    }

    /**
     * Returns a copy, so later registrations do not change the returned list.
     */
    internal fun loaderSnapshot(): List<AdUnitLoader> = loaders.toList()

    internal val isPhaseCompleted: Boolean
        get() = phaseCompleted.get()
}
