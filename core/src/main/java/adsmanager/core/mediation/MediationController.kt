/*
 * Coordinates interstitial, rewarded and banner ads on top of a single mediation adapter. The
 * adapter is either built in or found through a ServiceLoader factory. initialize() runs once and
 * builds, in order, the APS controller, the adapter, a shared cache config, two cache controllers,
 * an optional banner controller and three show strategies, which all share those controllers. At
 * show time every strategy evaluates the opportunity, and the successful one with the highest
 * revenue wins; under a per-placement rule, SWAP can replace back-to-back. Before initialize()
 * most queries return false, null or empty. Caching and banner requests made before then are
 * stored and honored by initialize(). Config changes fan out to every built component.
 */
package adsmanager.core.mediation

import adsmanager.core.analytics.AdOpportunityParams
import adsmanager.core.analytics.IAnalyticsReporter
import adsmanager.core.api.AdError
import adsmanager.core.api.AdOpportunityData
import adsmanager.core.api.AdType
import adsmanager.core.api.BannerAdSize
import adsmanager.core.api.BannerPositions
import adsmanager.core.api.IAdsDelegate
import adsmanager.core.api.IPlatformWrapper
import adsmanager.core.api.IWildAdsMetadata
import adsmanager.core.api.LogLevel
import adsmanager.core.configuration.AdStrategyBlocks
import adsmanager.core.configuration.InterstitialPlacementConfig
import adsmanager.core.configuration.MediationId
import adsmanager.core.configuration.PreferRewardedOverBackToBackConfig
import adsmanager.core.configuration.RewardedPlacementConfig
import adsmanager.core.configuration.SwapThresholdType
import adsmanager.core.configuration.WildAdsConfig
import adsmanager.core.internal.BidCeilingCalculator
import adsmanager.core.internal.EcpmMultiplierCalculator
import adsmanager.core.internal.IBidCeilingCalculator
import adsmanager.core.internal.IBidFloorCalculator
import adsmanager.core.internal.IEcpmMultiplierCalculator
import adsmanager.core.internal.IMemoryMonitor
import adsmanager.core.internal.LoadTimelineRecorder
import adsmanager.core.internal.LoadTrigger
import adsmanager.core.mediation.aps.ApsController
import adsmanager.core.mediation.forceclose.ForceCloseController
import adsmanager.core.mediation.headless.HeadlessMediationAdapter
import adsmanager.core.mediation.strategies.AdStrategy
import adsmanager.core.mediation.strategies.AdStrategyState
import adsmanager.core.mediation.strategies.BackToBackAdStrategy
import adsmanager.core.mediation.strategies.DefaultAdStrategy
import adsmanager.core.mediation.strategies.IFullScreenAdStrategy
import adsmanager.core.mediation.strategies.SwapAdStrategy
import adsmanager.core.mediation.wildMediation.WildMediationAdapter
import adsmanager.core.telemetry.AdsTelemetry
import adsmanager.core.telemetry.NoOpAdsTelemetry
import adsmanager.core.utils.WildLogger

import android.app.Activity
import android.webkit.WebSettings

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import java.util.ServiceLoader

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Both scopes use a SupervisorJob, so one failed child coroutine does not cancel the others. The
 * factory list is read from the ServiceLoader once, when the controller is built, and is only
 * consulted for mediations other than HEADLESS and TEST_MEDIATION.
 */
class MediationController internal constructor(
    private val platformWrapper: IPlatformWrapper,
    private val adsAnalytics: IAnalyticsReporter,
    private val activity: Activity,
    private val memoryMonitor: IMemoryMonitor,
    private val bidFloorCalculator: IBidFloorCalculator,
    private val bidCeilingCalculator: IBidCeilingCalculator = BidCeilingCalculator(adsAnalytics),
    private val ecpmMultiplierCalculator: IEcpmMultiplierCalculator = EcpmMultiplierCalculator(),
    private val bannerGate: () -> AdError?,
    private val telemetry: AdsTelemetry = NoOpAdsTelemetry.INSTANCE,
    private val uiScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main),
    internal val asyncScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
    private val lifecycleOwner: LifecycleOwner = ProcessLifecycleOwner.get(),
    private val mediationFactories: List<IWildMediationAdapterFactory> =
        ServiceLoader.load(
            IWildMediationAdapterFactory::class.java,
            IWildMediationAdapterFactory::class.java.classLoader,
        ).toList(),
    internal val forceCloseController: ForceCloseController = ForceCloseController(),
    private val currentActivityTracker: CurrentActivityTracker =
        CurrentActivityTracker(activity.application, {}),
) : IMediationController {

    // Set by initialize() and replaced by every onConfigurationChanged(), even one that arrives
    // before initialization.
    private var adsConfig: WildAdsConfig? = null
    // Null until initialize(); the public calls test this, or the cache controllers, to tell
    // whether initialization has happened.
    private var mediationAdapter: IWildMediationAdapter? = null
    private var adsDelegate: IAdsDelegate? = null
    // Only read when a factory-built adapter is created, so it must be set before initialize() to
    // reach that adapter.
    private var metadata: IWildAdsMetadata? = null

    // Null until initialize(); showFullScreenAd and the readiness checks treat a null controller
    // as "not initialized".
    internal var interstitialController: WildFullScreenAdCacheController? = null


    internal var rewardedController: WildFullScreenAdCacheController? = null


    // Stays null when banners are disabled in config or the adapter returns no banner ad; every
    // banner call is then a no-op.
    internal var bannerController: BannerController? = null


    // Assigned last in initialize(), after both cache controllers exist.
    private var adStrategies: Map<AdStrategy, IFullScreenAdStrategy>? = null

    // Default WebView user agent, resolved once by preInitializeWebView().
    private var userAgent: String? = null
    // Last requested banner placement. AdsManager may call showBanner() before the SDK is ready.
    private var bannerPreferredPositions: BannerPositions? = null


    // Assigned before createMediationAdapter() runs, because the factory path passes this field
    // into the adapter's dependencies.
    private var apsController: ApsController? = null


    // Records a startCache() that arrived before initialize() created the cache controllers, so the just-built
    // controllers honor it. Without this a pre-init startCachingVideoAds() would never cache anything.
    private var videoCachingRequestedBeforeInit = false

    // A single recorder is the load event listener of both cache controllers, so getLoadTimeline()
    // returns one merged timeline.
    private val loadTimelineRecorder: LoadTimelineRecorder = LoadTimelineRecorder()

    init {
        // Starts resolving the WebView user agent as soon as the controller is built.
        uiScope.launch {
            // initialize() calls this again; the userAgent null check makes the later call return
            // at once if this one has already finished.
            preInitializeWebView()
        }
    }

    // The order of steps matters: APS exists before the adapter is built, the calculators learn
    // the strategy and mediation before any cache controller loads, and the strategies are created
    // last because they need both cache controllers.
    @Throws(AdError.MediationNotAvailable::class)
    override suspend fun initialize(adsConfig: WildAdsConfig, adsDelegate: IAdsDelegate?) {
        this.adsConfig = adsConfig
        this.adsDelegate = adsDelegate

        // Suspends until the user agent is resolved, so the adapter is never built while the
        // WebView is still unresolved.
        preInitializeWebView()

        val apsController = ApsController(context = activity, telemetry = telemetry)
        // APS is initialized with the configured mediation id before the adapter is created.
        apsController.initialize(adsConfig, adsConfig.mediation)
        this.apsController = apsController

        val mediationAdapter = createMediationAdapter(adsConfig).also {
            this.mediationAdapter = it
            // Analytics is told which adapter is active before any ad is created from it.
            adsAnalytics.setMediationAdapter(it)
        }

        // One resolved cache config, checked against the adapter's load capabilities, is shared by
        // the interstitial and rewarded controllers.
        val cacheConfig = CacheConfigValidator.resolve(
            config = adsConfig,
            capabilities = mediationAdapter.loadCapabilities,
            mediation = mediationAdapter.id,
            analytics = adsAnalytics
        )

        // The bid floor learns the resolved load strategy and the ceiling learns the config and
        // mediation id before the adapter initializes and before any controller can request a
        // load.
        bidFloorCalculator.onLoadStrategyResolved(cacheConfig.strategy)
        bidCeilingCalculator.onConfigurationChanged(adsConfig)
        bidCeilingCalculator.onMediationResolved(mediationAdapter.id)
        mediationAdapter.initialize()

        // Interstitial cache; it shares every dependency with the rewarded cache below except its
        // ad list and ad type.
        val interstitialController = WildFullScreenAdCacheController(
            ads = mediationAdapter.createInterstitialAds(),
            bidFloorCalculator = bidFloorCalculator,
            bidCeilingCalculator = bidCeilingCalculator,
            adType = AdType.INTERSTITIAL,
            adsConfig = adsConfig,
            mediationId = mediationAdapter.id,
            analytics = adsAnalytics,
            memoryMonitor = memoryMonitor,
            adsDelegate = adsDelegate,
            lifecycleOwner = lifecycleOwner,
            scope = asyncScope,
            cacheConfig = cacheConfig,
            capabilities = mediationAdapter.loadCapabilities,
            loadEventListener = loadTimelineRecorder,
            ecpmMultiplierCalculator = ecpmMultiplierCalculator,
        )
        this.interstitialController = interstitialController

        // Rewarded cache; it uses the same scope, calculators, cache config and timeline recorder
        // as the interstitial cache.
        val rewardedController = WildFullScreenAdCacheController(
            ads = mediationAdapter.createRewardedAds(),
            bidFloorCalculator = bidFloorCalculator,
            bidCeilingCalculator = bidCeilingCalculator,
            adType = AdType.REWARDED,
            adsConfig = adsConfig,
            mediationId = mediationAdapter.id,
            analytics = adsAnalytics,
            memoryMonitor = memoryMonitor,
            adsDelegate = adsDelegate,
            lifecycleOwner = lifecycleOwner,
            scope = asyncScope,
            cacheConfig = cacheConfig,
            capabilities = mediationAdapter.loadCapabilities,
            loadEventListener = loadTimelineRecorder,
            ecpmMultiplierCalculator = ecpmMultiplierCalculator,
        )
        this.rewardedController = rewardedController

        // Honor a startCache() issued before the controllers existed (such as startCachingVideoAds()
        // called before initializeSdk()), which is otherwise dropped when there is no controller.
        if (videoCachingRequestedBeforeInit) {
            // Both caches start with the MANUAL_CACHE_START trigger, the same trigger
            // startCachingVideoAds() uses after initialization.
            interstitialController.startCache(LoadTrigger.MANUAL_CACHE_START)
            rewardedController.startCache(LoadTrigger.MANUAL_CACHE_START)
        }

        if (adsConfig.globalBannerPlacementConfig.enabled) {
            // createBannerAd() may return null, and then no banner controller is built.
            mediationAdapter.createBannerAd()?.let { bannerAd ->
                bannerController = BannerController(
                    bannerAd = bannerAd,
                    analytics = adsAnalytics,
                    configuration = adsConfig,
                    // Prefer the foreground Activity; fall back to the captured one.
                    activity = currentActivityTracker.foregroundActivity ?: activity,
                    memoryMonitor = memoryMonitor,
                    bidCeilingCalculator = bidCeilingCalculator,
                    mediationId = mediationAdapter.id,
                    gamePositions = bannerPreferredPositions,
                    adsDelegate = adsDelegate,
                    bannerGate = bannerGate,
                    currentActivityProvider = { currentActivityTracker.foregroundActivity },
                    isFullScreenAdShowing = { isShowingFullScreenAd() },
                    scope = asyncScope,
                )
                // When automatic display is off, a position saved by an earlier showBanner() is
                // applied now; hideBanner() clears that saved position, so a hidden banner is not
                // shown here.
                if (!adsConfig.globalBannerPlacementConfig.enableAutomaticDisplay) {
                    bannerPreferredPositions?.let(bannerController!!::showBanner)
                }
            }
        }

        // Reads the tracker on each call, so strategies get the activity that is current at show
        // time rather than the one at initialization.
        val getCurrentActivity = { currentActivityTracker.currentActivity }

        AdStrategyBlocks.INSTANCE.warnUnrecognizedTokens(adsConfig.adNetworksBlockedFromStrategies)

        // mapOf keeps insertion order, which makes DEFAULT, then SWAP_AD, then BACK_TO_BACK_ADS
        // the order used for evaluation and for ties in getBestAdStrategy. Only back-to-back gets
        // the captured activity and an AdUnderlayController.
        adStrategies = mapOf(
            AdStrategy.DEFAULT to DefaultAdStrategy(
                adsConfig, adsAnalytics, interstitialController,
                rewardedController, adsDelegate, forceCloseController,
                getCurrentActivity,
            ),
            AdStrategy.SWAP_AD to SwapAdStrategy(
                adsConfig, adsAnalytics, interstitialController,
                rewardedController, adsDelegate, forceCloseController,
                getCurrentActivity,
            ),
            AdStrategy.BACK_TO_BACK_ADS to BackToBackAdStrategy(
                activity, adsConfig, adsAnalytics,
                interstitialController, rewardedController,
                adsDelegate, AdUnderlayController(), forceCloseController,
                getCurrentActivity,
            ),
        )
    }

    // No-op when no banner controller was built.
    private fun applyBannerConfig(config: WildAdsConfig) {
        bannerController?.onConfigurationChanged(config)
    }


    // Can replace a winning back-to-back pick with SWAP when the placement enables the rewarded
    // priority and SWAP also succeeded. Example: SWAP at 10 and back-to-back at 11 with a FIXED
    // threshold of 2 gives 11 < 12, so SWAP is returned instead of back-to-back.
    private fun applyRewardedPriorityOverBackToBack(
        adOpportunityParams: AdOpportunityParams,
        successfulStrategies: List<IFullScreenAdStrategy>,
        best: IFullScreenAdStrategy,
    ): IFullScreenAdStrategy {
        // The rewarded-over-back-to-back priority only applies to interstitial placements.
        if (adOpportunityParams.placementAdType != AdType.INTERSTITIAL) return best
        // Only the back-to-back strategy is displaced; SWAP and DEFAULT are kept as-is.
        if (best.getNAME() != AdStrategy.BACK_TO_BACK_ADS) return best
        // A missing config, or a config that is not interstitial-specific, keeps the original
        // pick.
        val placementConfig = adsConfig?.getFullscreenSpecificConfig(
            adOpportunityParams.placementId,
            adOpportunityParams.placementAdType,
        ) as? InterstitialPlacementConfig ?: return best
        val preferRvConfig = placementConfig.preferRewardedOverBackToBackConfig
        if (!preferRvConfig.enabled) return best
        // Surface the effective config on the opportunity.
        adOpportunityParams.preferRewardedOverBackToBackConfig = preferRvConfig
        // Only a SWAP strategy that passed evaluation can take over; otherwise back-to-back stays.
        val swap = successfulStrategies.firstOrNull { it.getNAME() == AdStrategy.SWAP_AD } ?: return best
        return if (shouldPreferRewarded(preferRvConfig, swap.revenue, best.revenue)) {
            WildLogger.INSTANCE.log(
                "[Show] rewarded priority kept the RV over back-to-back rewarded=${swap.revenue} backToBack=${best.revenue}",
                LogLevel.DEBUG,
            )
            // Record that back-to-back was displaced by the rewarded priority.
            adOpportunityParams.backToBackState = AdStrategyState.LOST_TO_RV_PRIORITY
            swap
        } else {
            best
        }
    }

    // HEADLESS and TEST_MEDIATION are built directly; every other id must match a loaded factory,
    // or initialize() fails with MediationNotAvailable.
    @Throws(AdError.MediationNotAvailable::class)
    private fun createMediationAdapter(wildAdsConfig: WildAdsConfig): IWildMediationAdapter {
        return when (wildAdsConfig.mediation) {
            MediationId.HEADLESS -> HeadlessMediationAdapter(
                adsConfig = wildAdsConfig,
                memoryMonitor = memoryMonitor,
                adsAnalytics = adsAnalytics,
                context = activity,
                scope = asyncScope,
            )
            MediationId.TEST_MEDIATION -> WildMediationAdapter(
                wildAdsConfig, memoryMonitor, adsAnalytics, activity
            )
            else -> {
                // The first factory whose id equals the configured mediation is used; the error
                // carries the mediation's enum name.
                val factory = mediationFactories.find { it.id == wildAdsConfig.mediation }
                    ?: throw AdError.MediationNotAvailable(wildAdsConfig.mediation.name)
                // Factory-built adapters receive the foreground activity when one is known; the
                // two built-in adapters always get the captured one.
                val foreground = currentActivityTracker.foregroundActivity ?: activity
                factory.create(
                    MediationAdapterDeps(
                        adsConfig = wildAdsConfig,
                        memoryMonitor = memoryMonitor,
                        activity = foreground,
                        adsAnalytics = adsAnalytics,
                        platformWrapper = platformWrapper,
                        metadata = metadata,
                        apsController = apsController,
                        telemetry = telemetry,
                    )
                )
            }
        }
    }

    // Returns null before initialize() or when no strategy succeeds.
    private fun getBestAdStrategy(adOpportunityParams: AdOpportunityParams): IFullScreenAdStrategy? {
        adStrategies ?: return null

        // Pick the successful strategy with the highest revenue.
        val successfulStrategies = mutableListOf<IFullScreenAdStrategy>()
        // Every strategy is evaluated, not only the winner, so each one records its own state on
        // the shared params.
        adStrategies!!.values.forEach {
            it.evaluateStrategy(adOpportunityParams)
            if (it.isSuccessfulState)
                successfulStrategies.add(it)
        }
        // maxByOrNull returns the first maximum, so ties follow map order. Example: DEFAULT 5,
        // SWAP_AD 5 and BACK_TO_BACK_ADS 4 gives DEFAULT.
        val best = successfulStrategies.maxByOrNull { it.revenue } ?: return null
        return applyRewardedPriorityOverBackToBack(adOpportunityParams, successfulStrategies, best)
    }

    override fun showFullScreenAd(
        adOpportunityParams: AdOpportunityParams,
        onAdRewarded: ((data: AdOpportunityData) -> Unit)?,
        onAfterClosed: ((data: AdOpportunityData) -> Unit)?,
        onCompletedAd: ((adError: AdError?, adOpportunityParams: AdOpportunityParams) -> Unit),
    ) {
        // Before initialization the view attempt and the failure are still reported to analytics,
        // then the caller is completed with MediationNotInitialized.
        if (interstitialController == null || rewardedController == null || adStrategies == null) {
            val noReadyAdsError = AdError.MediationNotInitialized()
            adsAnalytics.viewAttempt(adOpportunityParams.getAdsViewParams())
            adsAnalytics.viewFail(noReadyAdsError, adOpportunityParams)
            onCompletedAd(noReadyAdsError, adOpportunityParams)
            return
        }

        // Ready-ad info from both caches is written before the strategies evaluate the params.
        adOpportunityParams.insertReadyAdsInfo(
            interstitialController!!,
            rewardedController!!,
        )

        val adStrategy = getBestAdStrategy(adOpportunityParams)
        // No successful strategy ends as AdNotReady, reported the same way as the uninitialized
        // case.
        if (adStrategy == null) {
            adsAnalytics.viewAttempt(adOpportunityParams.getAdsViewParams())
            adsAnalytics.viewFail(AdError.AdNotReady(), adOpportunityParams)
            onCompletedAd(AdError.AdNotReady(), adOpportunityParams)
            return
        }

        // The chosen strategy name and its revenue are stored on the params before the show
        // starts.
        adOpportunityParams.insertSelectedStrategyInfo(
            newSelectedStrategy = adStrategy.getNAME(),
            newRevenue = adStrategy.revenue,
        )

        // The banner follows the full-screen ad's display and dismissal.
        adStrategy.show(
            {
                // The activity is resolved when the strategy asks for it: an activity used by the
                // underlay controller comes first, then the foreground one, then the one captured
                // at construction.
                AdUnderlayController.getActiveActivity()
                    ?: currentActivityTracker.foregroundActivity
                    ?: activity
            },
            adOpportunityParams,
            { data -> onAdRewarded?.invoke(data as AdOpportunityData) },
            { adOpportunityData ->
                bannerController?.onFullScreenAdDismissed()
                // The banner is told about the dismissal before the caller's close callback runs.
                onAfterClosed?.invoke(adOpportunityData as AdOpportunityData)
            },
            { adError, completedParams ->
                if (adError == null) {
                    bannerController?.onFullScreenAdDisplayed()
                } else {
                    bannerController?.onFullScreenAdDismissed()
                }
                // The strategy's untyped callback values are cast back to the public types before
                // they reach the caller.
                onCompletedAd(adError as AdError?, completedParams as AdOpportunityParams)
            }
        )
    }

    override fun isInterstitialAdReady(): Boolean {
        // False before initialize().
        return interstitialController?.isAdReady ?: false
    }

    // Also true when only a rewarded ad is cached and the interstitial placement allows a rewarded
    // fallback or a type swap. Example: no interstitial, a cached rewarded ad and
    // enableFallbackToRewarded gives true.
    override fun isInterstitialAdReady(placementId: String): Boolean {
        if (isInterstitialAdReady()) return true

        rewardedController ?: return false
        if (!rewardedController!!.isAdReady) return false

        // An unknown placement, or a config that is not interstitial-specific, gives false.
        val config = adsConfig?.getFullscreenSpecificConfig(placementId, AdType.INTERSTITIAL)
                as? InterstitialPlacementConfig ?: return false

        return config.enableFallbackToRewarded || config.adTypeSwapConfig.enabled
    }

    override fun isRewardedAdCached(): Boolean {
        return rewardedController?.isAdReady ?: false
    }

    // Mirror of the interstitial check: a cached interstitial counts when the rewarded placement
    // allows an interstitial fallback or a type swap.
    override fun isRewardedAdReady(placementId: String): Boolean {
        if (isRewardedAdCached()) return true

        interstitialController ?: return false
        if (!interstitialController!!.isAdReady) return false

        val config = adsConfig?.getFullscreenSpecificConfig(placementId, AdType.REWARDED)
                as? RewardedPlacementConfig ?: return false

        return config.enableFallbackToInterstitial || config.adTypeSwapConfig.enabled
    }

    /**
     * Forces the expired state on the cached ad with the given ad unit id.
     * Returns false when there is no such ad.
     */
    override fun simulateExpiredReload(placementId: String, adType: AdType, isExpired: Boolean): Boolean {
        // Banners have no cache controller here, so BANNER always returns false.
        val controller = when (adType) {
            AdType.INTERSTITIAL -> interstitialController
            AdType.REWARDED -> rewardedController
            AdType.BANNER -> null
        } ?: return false

        // The given placement id is matched against each cached entry's ad unit id.
        val adMediationAdEntry = controller.ads.firstOrNull { it.adUnitConfig.adUnitId == placementId } ?: return false

        return adMediationAdEntry.simulateExpiredReload(isExpired)
    }

    override fun startCachingVideoAds() {
        // This runs from user code (e.g. onResume) before initializeSdk() has created the cache controllers.
        // Dropping it would silently cache nothing, so record the request and let initialize() honor it.
        val interstitialController = interstitialController
        // Only treated as pre-init when both caches are missing; the flag is then read by
        // initialize().
        if (interstitialController == null && rewardedController == null) {
            videoCachingRequestedBeforeInit = true
            return
        }
        interstitialController?.startCache(LoadTrigger.MANUAL_CACHE_START)
        rewardedController?.startCache(LoadTrigger.MANUAL_CACHE_START)
    }

    // False before initialize(), because both controllers are null.
    override fun isShowingFullScreenAd(): Boolean =
        (interstitialController?.isAnyAdBeingShown ?: false) ||
                (rewardedController?.isAnyAdBeingShown ?: false)

    // The new config is stored and its block tokens are checked even before initialization; the
    // fan-out below only runs once an adapter exists.
    override fun onConfigurationChanged(adsConfig: WildAdsConfig) {
        this.adsConfig = adsConfig
        AdStrategyBlocks.INSTANCE.warnUnrecognizedTokens(adsConfig.adNetworksBlockedFromStrategies)

        val mediationAdapter = mediationAdapter ?: return

        // Calculator, APS, adapter, caches, banner, then strategies, so each component sees the
        // new config after the parts it depends on.
        bidCeilingCalculator.onConfigurationChanged(adsConfig)
        apsController?.onConfigurationChanged(adsConfig)
        mediationAdapter.onConfigurationChanged(adsConfig)

        interstitialController?.onConfigurationChanged(adsConfig)
        rewardedController?.onConfigurationChanged(adsConfig)

        applyBannerConfig(adsConfig)

        adStrategies?.values?.forEach { it.onConfigurationChanged(adsConfig) }
    }

    override fun onConsentChanged() {
        // No-op before initialize().
        mediationAdapter?.onConsentChanged()
    }

    override fun setMetadata(metadata: IWildAdsMetadata) {
        // Only stored here; an adapter that already exists does not receive it.
        this.metadata = metadata
    }

    // The positions are saved even before initialization so initialize() can apply them to a new
    // banner controller.
    override fun showBanner(bannerPreferredPositions: BannerPositions) {
        this.bannerPreferredPositions = bannerPreferredPositions
        bannerController?.showBanner(bannerPreferredPositions)
    }

    override fun destroyBanner() {
        // Unlike hideBanner(), the saved positions are kept.
        bannerController?.destroyBanner()
    }

    override fun hideBanner() {
        // Clear the cached request so initialize() does not show a banner the caller hid.
        bannerPreferredPositions = null
        bannerController?.hideBanner()
    }

    override fun reevaluateBanner() {
        bannerController?.reevaluateBanner()
    }

    // Null when no banner controller exists.
    override fun getDisplayedBannerSize(): BannerAdSize? = bannerController?.displayedBannerSize

    override fun isInterstitialAdUnitLoaded(adUnitId: String): Boolean =
        isAdUnitLoaded(interstitialController, adUnitId)

    // Throws MediationNotInitialized before initialize(), or IncompatibleConfig when the adapter
    // cannot create the unit.
    @Throws(AdError.IncompatibleConfig::class, AdError.MediationNotInitialized::class)
    override fun loadInterstitialAdUnit(adUnitId: String) {
        loadAdUnit(interstitialController, adUnitId) { createInterstitialAd(it) }
    }

    override fun isRewardedAdUnitLoaded(adUnitId: String): Boolean =
        isAdUnitLoaded(rewardedController, adUnitId)

    @Throws(AdError.IncompatibleConfig::class, AdError.MediationNotInitialized::class)
    override fun loadRewardedAdUnit(adUnitId: String) {
        loadAdUnit(rewardedController, adUnitId) { createRewardedAd(it) }
    }

    /**
     * Loads one specific ad unit. If it is missing from the controller's ad list, it is created by the
     * mediation adapter and added first; a failure to create it is reported as an incompatible config.
     */
    private fun loadAdUnit(
        controller: WildFullScreenAdCacheController?,
        adUnitId: String,
        createAd: IWildMediationAdapter.(String) -> IWildFullScreenAd,
    ) {
        // The adapter is captured once, so the check and the create call use the same instance.
        val adapter = mediationAdapter
        if (controller == null || adapter == null) throw AdError.MediationNotInitialized()
        // A unit already in the list is not created again; only the load is requested.
        val existing = controller.ads.firstOrNull { it.adUnitConfig.adUnitId == adUnitId }
        if (existing == null) {
            try {
                // The extension receiver lets one helper call createInterstitialAd or
                // createRewardedAd on the current adapter.
                controller.addToAdsList(adapter.createAd(adUnitId))
            } catch (e: Error) {
                // Only a thrown Error is turned into IncompatibleConfig; other throwables reach
                // the caller as they are.
                throw AdError.IncompatibleConfig("Ad unit not found in config")
            }
        }
        // The load runs on the async scope, so this returns before the unit is loaded; use
        // isInterstitialAdUnitLoaded or isRewardedAdUnitLoaded to check.
        asyncScope.launch { controller.loadSpecificAdUnit(adUnitId) }
    }

    // False when the controller is missing or no cached entry has that ad unit id.
    private fun isAdUnitLoaded(controller: WildFullScreenAdCacheController?, adUnitId: String): Boolean =
        controller?.ads?.firstOrNull { it.adUnitConfig.adUnitId == adUnitId }?.isReady ?: false

    /** Per-ad-unit load state across both full-screen placements; banners are out of scope. */
    override fun getLoadStateSnapshots(): List<AdUnitLoadStateSnapshot> =
        (interstitialController?.loadStateSnapshots.orEmpty() +
            rewardedController?.loadStateSnapshots.orEmpty())

    /** Load behavior label of the interstitial controller, else of the rewarded one. */
    override fun getLoadBehavior(): String =
        interstitialController?.loadBehaviorLabel() ?: rewardedController?.loadBehaviorLabel() ?: "\u2014"

    /** Load timeline shared across placements. */
    override fun getLoadTimeline(): List<LoadTimelineRecorder.Entry> = loadTimelineRecorder.snapshot()

    /** Active mediation; LEVEL_PLAY before initialization. */
    override fun getMediationId(): MediationId = mediationAdapter?.id ?: MediationId.LEVEL_PLAY

    // Empty before initialize().
    override fun getPrioritizedInterstitialAds(): List<WildAdInfo> = prioritizedAds(interstitialController)

    override fun getPrioritizedRewardedAds(): List<WildAdInfo> = prioritizedAds(rewardedController)

    /**
     * The cache controller's ad list in priority order, each entry's metadata; a placeholder for an entry
     * without ad info.
     */
    private fun prioritizedAds(controller: WildFullScreenAdCacheController?): List<WildAdInfo> =
        controller?.orderedCandidatesAds.orEmpty().map { it.adInfo ?: WildAdInfo() }

    /** The placement's configured ad units. */
    override fun getInterstitialAdUnitIds(): List<String> = interstitialController?.adUnitIds.orEmpty()

    // Empty before initialize().
    override fun getRewardedAdUnitIds(): List<String> = rewardedController?.adUnitIds.orEmpty()

    // Banners have no cached entries here, so BANNER gives null.
    override fun getSpecificAdInfo(placementId: String, adType: AdType): WildAdInfo? = when (adType) {
        AdType.INTERSTITIAL -> findAdInfo(interstitialController, placementId)
        AdType.REWARDED -> findAdInfo(rewardedController, placementId)
        AdType.BANNER -> null
    }

    // Null when the controller or the unit is missing, or the unit has no ad info yet.
    private fun findAdInfo(controller: WildFullScreenAdCacheController?, placementId: String): WildAdInfo? =
        controller?.ads?.firstOrNull { it.adUnitConfig.adUnitId == placementId }?.adInfo

    /**
     * Public mediation API surface, forwarded to the active mediation adapter. A call before the
     * mediation is initialized is dropped with a log rather than delivered to a missing adapter.
     */
    override fun trackAppEvent(eventName: String, params: Map<String, String>) {
        // The adapter is read once, so the null check and the forwarded call see the same
        // instance.
        val adapter = mediationAdapter
        if (adapter == null) {
            WildLogger.INSTANCE.log(
                "[Mediation] trackAppEvent dropped; the mediation is not initialized yet event=$eventName",
                LogLevel.DEBUG,
            )
            return
        }
        // A mediation-side failure is logged here instead of propagating to the caller.
        runCatching { adapter.trackAppEvent(eventName, params) }
            .onFailure {
                // The throwable is passed to the logger along with its message.
                WildLogger.INSTANCE.log("[Mediation] trackAppEvent failed event=$eventName reason=${it.message}", LogLevel.WARNING, it)
            }
    }

    /**
     * Resolves the default WebView user agent once, on the async scope's dispatcher.
     */
    @OptIn(ExperimentalStdlibApi::class)
    private suspend fun preInitializeWebView() {
        // A non-null user agent means an earlier call finished, so the WebView lookup runs at most
        // once per completed resolution.
        if (userAgent != null) return

        // Runs on the async scope's dispatcher, falling back to Default if that scope has none;
        // the caller suspends until the value is stored.
        withContext(asyncScope.coroutineContext[CoroutineDispatcher] ?: Dispatchers.Default) {
            userAgent = WebSettings.getDefaultUserAgent(activity)
        }
    }

    // Returns true when back-to-back does not beat SWAP by the threshold. Example: swap 10, fixed
    // 2 and percentage 0.1 give thresholds 12 and 11. With back-to-back at 11.5, PERCENTAGE gives
    // false, FIXED gives true, and PERCENTAGE_AND_FIXED gives true because either test is enough.
    internal fun shouldPreferRewarded(config: PreferRewardedOverBackToBackConfig, swapEcpm: Double, backToBackEcpm: Double): Boolean {
        val fixedThreshold = swapEcpm + config.fixedThresholdValue
        val percentageThreshold = swapEcpm * (1 + config.percentageThresholdValue)
        return when (config.thresholdType) {
            SwapThresholdType.PERCENTAGE -> backToBackEcpm < percentageThreshold
            SwapThresholdType.FIXED -> backToBackEcpm < fixedThreshold
            SwapThresholdType.PERCENTAGE_AND_FIXED -> backToBackEcpm < percentageThreshold || backToBackEcpm < fixedThreshold
        }
    }
}
