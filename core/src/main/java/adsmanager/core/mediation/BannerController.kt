/*
 * Loads one mediated banner ad, places it on the host activity's screen and reports its loads,
 * impressions, clicks and sizes to analytics and to an optional delegate. Work starts from the
 * constructor, which opens a session if the gate allows it, and from the public show, hide,
 * destroy and configuration calls. It also starts from the ad's listener callbacks, from
 * configuration-change broadcasts and from activity lifecycle callbacks. These paths share the
 * visibility, loaded and stopped flags, the current opportunity, the cached layout box and the
 * system insets. View changes go through the host activity's UI thread, and the cache loop runs on
 * the given scope and switches to the main dispatcher to issue each load.
 */
package adsmanager.core.mediation

import adsmanager.core.analytics.BannerViewOpportunity
import adsmanager.core.analytics.IAnalyticsReporter
import adsmanager.core.analytics.SessionViewStats
import adsmanager.core.api.AdError
import adsmanager.core.api.AdType
import adsmanager.core.api.BannerAdSize
import adsmanager.core.api.BannerAutoPosition
import adsmanager.core.api.BannerDimensions
import adsmanager.core.api.BannerOffset
import adsmanager.core.api.BannerPosition
import adsmanager.core.api.BannerPositions
import adsmanager.core.api.IAdsDelegate
import adsmanager.core.api.LogLevel
import adsmanager.core.configuration.IBannerPlacementConfig
import adsmanager.core.configuration.MediationId
import adsmanager.core.configuration.WildAdsConfig
import adsmanager.core.internal.IBidCeilingCalculator
import adsmanager.core.internal.IMemoryMonitor
import adsmanager.core.utils.BannerPositioner
import adsmanager.core.utils.WildLogger
import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext


/**
 * The class is the banner's listener, a receiver for configuration-change broadcasts on the host
 * activity, and an application-wide lifecycle observer. The init block registers it in all three
 * roles. The hook parameters keep this class independent of the code that decides blocking, the
 * current activity and full-screen state.
 */
internal class BannerController(
    bannerAd: IWildBannerAd,
    private val analytics: IAnalyticsReporter,
    configuration: WildAdsConfig,
    activity: Activity,
    private val memoryMonitor: IMemoryMonitor,
    private val bidCeilingCalculator: IBidCeilingCalculator,
    private val mediationId: MediationId,
    gamePositions: BannerPositions?,
    adsDelegate: IAdsDelegate?,
    /** Returns the error that blocks the banner, or null while it may be shown. */
    private val bannerGate: () -> AdError?,
    /** Supplies the current activity, used to re-anchor the banner when its host is destroyed; null when none
     *  is known. */
    private val currentActivityProvider: () -> Activity? = { null },
    /** True while a full-screen ad is showing, so a banner whose host was destroyed waits for the next
     *  resumed activity instead of re-anchoring at once. */
    private val isFullScreenAdShowing: () -> Boolean = { false },
    private val deviceSdkInt: Int = Build.VERSION.SDK_INT,
    val scope: CoroutineScope
) : BroadcastReceiver(),
    IWildBannerAdListener,
    Application.ActivityLifecycleCallbacks {

    private val bannerAd: IWildBannerAd = bannerAd
    // Replaced as a whole by onConfigurationChanged, together with bannerConfig, which is always
    // its globalBannerPlacementConfig.
    private var adsConfig: WildAdsConfig = configuration
    val adType: AdType = AdType.BANNER

    // Swapped by adoptHost when the host is destroyed. Every runOnUiThread post and every density,
    // display and orientation read goes through whichever activity is current.
    @Volatile
    private var hostActivity: Activity = activity

    private var bannerConfig: IBannerPlacementConfig = configuration.globalBannerPlacementConfig

    // When null, gamePositions() falls back to the configured automatic position for both
    // orientations. showBanner replaces it.
    @Volatile
    private var gamePositions: BannerPositions? = gamePositions
    // Replaced only when sessionStarted flips from false to true, so all events of one session
    // share a single opportunity.
    private var opportunity: BannerViewOpportunity = BannerViewOpportunity("global-banner")
    // Set by destroyBanner and cleared again by startCacheWithBackoff. The cache loop checks it
    // before and after each wait and inside the main-thread block, and stops when it is set.
    @JvmField
    val isStopped = AtomicBoolean(false)
    // Held true while a cache loop coroutine runs, so launchCacheLoop never starts a second one.
    internal val isCaching = AtomicBoolean(false)
    // Set each time startCacheWithBackoff runs.
    @JvmField
    val cacheRequested = AtomicBoolean(false)
    // Drives the view's clickability in onAdLoaded and applyLayout. It is cleared on destroy and
    // when the memory limit drops the ad.
    @Volatile
    private var hasLoadedCreative = false
    // Set by the cache loop right after load() is requested, not by onAdLoaded. It is cleared by
    // destroyBanner and checkMemoryLimit.
    @Volatile
    internal var isBannerLoaded = false
    private var adsDelegate: IAdsDelegate? = adsDelegate
    internal var isBannerVisible = AtomicBoolean(false)
    // Guards the creation of the opportunity. reevaluateBanner resets it after a blocked banner is
    // destroyed, so the next session gets a fresh opportunity.
    private val sessionStarted = AtomicBoolean(false)

    /** True once the banner's size has been reported to the delegate. */
    internal val hasNotifiedBannerShown = AtomicBoolean(false)

    /** The size most recently reported to the delegate, so resizes can be detected. */
    private var reportedSize: BannerAdSize? = null

    // Backoff delay is min(1000 × 2^retryCount, 32000) ms. Retry 1 waits 2000 ms, retry 3 waits
    // 8000 ms, and from retry 5 onward it waits the 32000 ms cap. The count is reset to 0 once a
    // load is issued.
    internal var retryCount = 0
    private val baseDelayMs = 1000L
    private val maxDelayMs = 32000L

    /** Bid ceiling sent with the latest load request. */
    @Volatile
    private var requestedBidCeiling: Double? = null

    /** Bid ceiling of the loaded creative, attached to its impressions. */
    @Volatile
    private var loadedBidCeiling: Double? = null

    /** Info of the most recently loaded or displayed creative. */
    @Volatile
    internal var lastAdInfo: WildAdInfo? = null

    /** Time of the last impression, used to report the time between views. */
    private var lastImpressionTimestamp: Long? = null

    /** Set when the host activity was destroyed with no replacement; the next resumed activity adopts the banner. */
    private var awaitingHost = false

    /**
     * The width the adaptive slot was last sized to, in dp, guarding against a relayout pushing an
     * unchanged span into the SDK.
     */
    private var lastAdaptiveWidthDp: Int? = null

    // Makes the read, compare and write of lastAdaptiveWidthDp in pushAdaptiveWidth atomic,
    // because callers arrive from the UI thread and from whatever thread delivers configuration
    // updates.
    private val adaptiveSpanLock = Any()

    /** Last measured on-screen box of the banner's parent. */
    @Volatile
    private var laidOutBox: ScreenBox? = null

    /** The host whose layout changes invalidate [laidOutBox]; watched so size and offset reports stay accurate. */
    private var layoutBoxHost: View? = null

    /** Re-measures the layout box whenever the watched host's bounds change. */
    private val bannerLayoutChangeListener = View.OnLayoutChangeListener { _, left, top, right, bottom,
        oldLeft, oldTop, oldRight, oldBottom ->
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            // Only a real change of bounds triggers work. Plain relayouts with unchanged bounds
            // are ignored, which keeps updateLayout from feeding back into itself.
            refreshLayoutBox()
            if (isBannerVisible.get()) {
                // While visible, the whole layout is redone for the new bounds. Otherwise it only
                // tries to report the size, which announceSizeOfLaidOutBanner limits to a loaded
                // and visible banner.
                updateLayout()
            } else {
                announceSizeOfLaidOutBanner()
            }
        }
    }

    /**
     * Insets the banner keeps clear of. Starts at zero until the first insets dispatch arrives.
     */
    @Volatile
    private var systemInsets: Insets = Insets.NONE

    internal val currentOpportunity: BannerViewOpportunity
        get() = this.opportunity
    // Null unless the banner is both visible and loaded. Otherwise it gives the size computed live
    // from the current layout, not the last reported one.
    internal val displayedBannerSize: BannerAdSize?
        get() {
            if (this.isBannerVisible.get() && this.isBannerLoaded) {
                return currentBannerSize()
            }
            return null
        }

    // The listener is set before anything can trigger a load, so no callback is missed. The
    // receiver and the lifecycle callbacks are registered before a session may begin. The session
    // begins only when bannerGate reports no blocking error.
    init {
        bannerAd.setListener(this)
        warnIfCornerCapIgnored()
        activity.registerReceiver(
            this,
            IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED)
        )
        activity.application.registerActivityLifecycleCallbacks(this)
        if (bannerGate.invoke() == null) {
            beginBannerSession()
        }
    }

    // Clearing the timestamp makes the first impression of the new opportunity report a null time
    // since the previous view.
    private fun createBannerViewOpportunity(): BannerViewOpportunity {
        lastImpressionTimestamp = null
        return BannerViewOpportunity("global-banner").also { opportunity ->
            this.analytics.bannerViewOpportunityStart(opportunity)
        }
    }

    // The flags are cleared on the calling thread before the view work is posted, so the cache
    // loop and the listener callbacks see the stopped state at once. The posted block detaches the
    // view, drops the layout watcher and destroys the ad.
    fun destroyBanner() {
        this.isBannerVisible.set(false)
        resetAnnouncedSize()
        this.isStopped.set(true)
        this.isBannerLoaded = false
        this.hasLoadedCreative = false
        this.hostActivity.runOnUiThread {
            val adView = this.bannerAd.view
            val parent = adView.parent
            val parentViewGroup = if (parent is ViewGroup) parent else null
            parentViewGroup?.let { viewGroup ->
                viewGroup.removeView(adView)
            }
            // Removing the listener keeps the old parent's later layouts from calling updateLayout
            // for a banner that no longer exists.
            this.layoutBoxHost?.removeOnLayoutChangeListener(this.bannerLayoutChangeListener)
            this.layoutBoxHost = null
            // The pause event is reported only if refresh was actually running, so pause events
            // are not doubled.
            if (this.bannerAd.isAutoRefreshActive) {
                this.bannerAd.stopAutoRefresh()
                this.analytics.bannerPauseAutoRefresh(this.opportunity)
            }
            this.bannerAd.destroy()
        }
    }

    // Unlike destroyBanner, this leaves isStopped and the loaded state alone and keeps the view in
    // its parent. The ad survives and a later presentBanner can reuse it without a new load.
    fun hideBanner() {
        this.isBannerVisible.set(false)
        resetAnnouncedSize()
        this.hostActivity.runOnUiThread {
            if (this.bannerAd.isAutoRefreshActive) {
                this.bannerAd.stopAutoRefresh()
                this.analytics.bannerPauseAutoRefresh(this.opportunity)
            }
            this.bannerAd.onBannerDetached()
            this.bannerAd.view.visibility = View.INVISIBLE
        }
    }

    // invokeOnCompletion clears the flag whether the loop returns, throws or is cancelled, so a
    // failed loop never blocks later launches.
    fun launchCacheLoop() {
        // Only one cache loop runs at a time; a running loop already covers a new request.
        if (!this.isCaching.compareAndSet(false, true)) {
            return
        }
        this.scope.launch {
            cacheWithBackoff()
        }.invokeOnCompletion {
            this.isCaching.set(false)
        }
    }

    // The ceiling is computed and set before the load, so the request carries it. onAdLoaded then
    // copies requestedBidCeiling into loadedBidCeiling.
    fun loadWithBidCeiling() {
        pushBidCeiling()
        this.bannerAd.load()
    }

    /** Attaches the banner and reports auto refresh starting if attaching started it. */
    fun attachBannerReportingAutoRefresh() {
        // Comparing the refresh state before and after attaching reports the start event only when
        // this call actually started refresh.
        val wasRefreshing = this.bannerAd.isAutoRefreshActive
        this.bannerAd.onBannerAttached()
        if (!wasRefreshing && this.bannerAd.isAutoRefreshActive) {
            this.analytics.bannerStartAutoRefresh(this.opportunity)
        }
    }

    override fun onAdClicked(adInfo: WildAdInfo) {
        this.analytics.bannerViewClick(this.opportunity, adInfo)
    }

    override fun onAdDisplayFailed(error: AdError, adInfo: WildAdInfo) {
        this.analytics.bannerViewFail(this.opportunity, error, adInfo)
    }

    // An invalidated display is only reported as a display, with no eCPM recorded and no
    // impression counted. A normal display records the paid eCPM and counts an impression. Both
    // kinds announce the size and notify the delegate.
    override fun onAdDisplayed(adInfo: WildAdInfo, isInvalidated: Boolean) {
        this.lastAdInfo = adInfo
        adInfo.bidCeiling = this.loadedBidCeiling
        if (isInvalidated) {
            this.analytics.bannerViewDisplay(this.opportunity, adInfo, bannerLayoutAnalyticsParams())
        } else {
            this.bidCeilingCalculator.recordLatestECPMPaid(this.adType, adInfo.ecpm)
            reportImpression(adInfo)
        }
        announceBannerSize(adInfo)
        this.adsDelegate?.adImpression(adInfo, this.opportunity.placementName)
    }

    // Attaches the loaded ceiling and counts an impression through the same path as a normal
    // display.
    override fun onAdImpressionPaid(adInfo: WildAdInfo) {
        this.lastAdInfo = adInfo
        adInfo.bidCeiling = this.loadedBidCeiling
        reportImpression(adInfo)
    }

    // Reports the failure with the ceiling that was requested for this load, then checks whether
    // the memory limit now requires the ad to be dropped.
    override fun onAdLoadFailed(error: AdError) {
        this.analytics.bannerCacheFail(
            this.opportunity,
            error,
            this.bannerAd.lastApsBidOutcome,
            this.requestedBidCeiling,
            this.bidCeilingCalculator.getParams(this.bannerAd.adUnitId)
        )
        this.adsDelegate?.bannerAdFailedToLoad(error, this.opportunity.placementName)
        checkMemoryLimit()
    }

    // The requested ceiling is copied into loadedBidCeiling before pushBidCeiling recomputes it
    // for the next refresh load. Reversing those two steps would tag this creative with the next
    // request's ceiling.
    override fun onAdLoaded(adInfo: WildAdInfo) {
        this.lastAdInfo = adInfo
        this.loadedBidCeiling = this.requestedBidCeiling
        adInfo.bidCeiling = this.loadedBidCeiling
        this.bidCeilingCalculator.recordCeilingEcpmCached(this.adType, adInfo.ecpm)
        pushBidCeiling()
        this.hasLoadedCreative = true
        // Clickability follows the loaded state. It is set on the UI thread because it touches the
        // view.
        this.hostActivity.runOnUiThread {
            this.bannerAd.view.isClickable = this.hasLoadedCreative
        }
        this.analytics.bannerCacheSuccess(
            this.opportunity,
            adInfo,
            this.bannerAd.lastApsBidOutcome,
            bannerLayoutAnalyticsParams(),
            this.bidCeilingCalculator.getParams(this.bannerAd.adUnitId)
        )
        // loadedBannerSize reads the last reported size, so before any display the displayed size
        // and offset come out as zero.
        this.adsDelegate?.bannerAdLoaded(adInfo, this.opportunity.placementName, loadedBannerSize())
        checkMemoryLimit()
        // An adaptive creative can change the slot's height, so a visible adaptive banner is laid
        // out again.
        if (this.bannerAd.isAdaptive && this.isBannerVisible.get()) {
            updateLayout()
        }
    }

    // A disabled placement hides the banner and stops there. A hidden banner with automatic
    // display and an open gate starts or resumes a session. A visible banner is laid out again.
    fun onConfigurationChanged(newConfig: WildAdsConfig) {
        this.adsConfig = newConfig
        this.bannerConfig = newConfig.globalBannerPlacementConfig
        warnIfCornerCapIgnored()
        pushBidCeiling()
        if (!this.bannerConfig.enabled) {
            hideBanner()
            return
        }
        if (this.bannerConfig.enableAutomaticDisplay &&
            !this.isBannerVisible.get() && this.bannerGate.invoke() == null
        ) {
            beginBannerSession()
        } else if (this.isBannerVisible.get()) {
            updateLayout()
            // updateLayout also pushes the span on the UI thread. The lastAdaptiveWidthDp check
            // lets only one of the two pushes return true for a given span, so at most one reload
            // follows.
            if (pushAdaptiveWidth() && this.isBannerLoaded) {
                loadWithBidCeiling()
            }
        }
    }

    // Refresh is restarted only when this placement pauses it for full-screen ads and the banner
    // is both visible and loaded.
    fun onFullScreenAdDismissed() {
        if (pausesRefreshDuringFullScreenAds() &&
            isBannerVisible.get() && isBannerLoaded
        ) {
            hostActivity.runOnUiThread { attachBannerReportingAutoRefresh() }
        }
    }

    // The refresh state is checked on the UI thread, so the pause is reported only when refresh
    // was running.
    fun onFullScreenAdDisplayed() {
        if (!pausesRefreshDuringFullScreenAds()) return
        hostActivity.runOnUiThread {
            if (!bannerAd.isAutoRefreshActive) return@runOnUiThread
            bannerAd.stopAutoRefresh()
            analytics.bannerPauseAutoRefresh(opportunity)
        }
    }

    private fun pausesRefreshDuringFullScreenAds(): Boolean =
        adsConfig.getSpecificBannerConfig(opportunity.placementName).pauseAutoRefreshDuringFullScreenAds

    // Receives ACTION_CONFIGURATION_CHANGED, for example after a rotation. Work is posted to the
    // view so it runs after the change reaches the view hierarchy, and the parent and visibility
    // are checked again because either may change before the post runs.
    override fun onReceive(context: Context?, intent: Intent?) {
        val adView = this.bannerAd.view
        if (adView.parent != null && this.isBannerVisible.get()) {
            adView.post {
                if (adView.parent != null && isBannerVisible.get()) {
                    refreshLayoutBox()
                    configureBannerLayout(adView)
                    adView.requestLayout()
                    announceSizeOfLaidOutBanner()
                    // A new orientation can change the adaptive span. A changed span needs a new
                    // creative sized for it.
                    if (pushAdaptiveWidth()) {
                        loadWithBidCeiling()
                    }
                }
            }
        }
    }

    // applyLayout requests an insets dispatch each time it runs, and that dispatch comes back
    // here. The equality check stops that cycle once the insets settle.
    internal fun onSystemInsetsChanged(insets: Insets) {
        if (insets != systemInsets) {
            systemInsets = insets
            if (isBannerVisible.get()) updateLayout()
        }
    }

    // When blocked, a visible banner is destroyed and the failure is charged to the opportunity
    // captured beforehand. Resetting sessionStarted makes the next session create a new
    // opportunity. When unblocked, a hidden banner with automatic display starts again.
    internal fun reevaluateBanner() {
        val block = bannerGate()
        if (block != null) {
            if (!isBannerVisible.get()) return
            val staleOpportunity = currentOpportunity
            destroyBanner()
            analytics.bannerViewOpportunityFail(staleOpportunity, block)
            sessionStarted.set(false)
        } else if (!isBannerVisible.get() && bannerConfig.enableAutomaticDisplay) {
            beginBannerSession()
        }
    }

    fun showBanner(position: BannerAutoPosition) {
        // Uses the same position for portrait and landscape.
        showBanner(BannerPositions.all(position))
    }

    // Keeps an already open opportunity, so calling this again within a session adds no new
    // opportunity.
    fun showBanner(gamePositions: BannerPositions) {
        this.gamePositions = gamePositions
        if (sessionStarted.compareAndSet(false, true)) {
            this.opportunity = createBannerViewOpportunity()
        }
        presentBanner()
    }

    fun updateLayout() {
        // Laying out always makes the view visible. A loaded adaptive banner whose span changed is
        // reloaded at the new span.
        hostActivity.runOnUiThread {
            applyLayout(isBannerVisible = true)
            if (pushAdaptiveWidth() && isBannerLoaded) {
                loadWithBidCeiling()
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    // Only the host's destruction matters. On a configuration change, or while a full-screen ad
    // shows, no replacement is taken. Otherwise the provider's activity becomes the host if it is
    // a different activity.
    override fun onActivityDestroyed(activity: Activity) {
        if (activity !== hostActivity) return
        try {
            activity.unregisterReceiver(this)
        } catch (ignored: Throwable) {
            // The receiver may already be unregistered.
        }
        var replacement: Activity? = null
        if (!activity.isChangingConfigurations && !isFullScreenAdShowing()) {
            val current = currentActivityProvider()
            if (current != null && current !== activity) {
                replacement = current
            }
        }
        // With no replacement, refresh stops and the banner is detached. The first resumed
        // non-host activity adopts it later in onActivityResumed.
        if (replacement == null) {
            awaitingHost = true
            if (bannerAd.isAutoRefreshActive) {
                bannerAd.stopAutoRefresh()
                analytics.bannerPauseAutoRefresh(opportunity)
            }
            bannerAd.onBannerDetached()
            return
        }
        adoptHost(replacement)
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        // The flag is cleared before adopting, so only one resumed activity takes the banner. A
        // full-screen ad defers the adoption to a later resume.
        if (awaitingHost && activity !== hostActivity && !isFullScreenAdShowing()) {
            awaitingHost = false
            adoptHost(activity)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    // The first call creates the opportunity, marks the banner visible if automatic display is on,
    // and starts caching if banners auto-cache. The view itself is attached later by the cache
    // loop when it sees the visible flag. Later calls present a hidden banner when automatic
    // display is on.
    private fun beginBannerSession() {
        if (sessionStarted.compareAndSet(false, true)) {
            opportunity = createBannerViewOpportunity()
            if (bannerConfig.enableAutomaticDisplay) {
                isBannerVisible.set(true)
            }
            if (adsConfig.effectiveCacheConfig().autoCacheBanner) {
                startCacheWithBackoff()
            }
        } else if (bannerConfig.enableAutomaticDisplay && !isBannerVisible.get()) {
            presentBanner()
        }
    }

    // needsCache is captured before the visible flag is set. Afterward, an unloaded banner gets a
    // cache loop, while a loaded one only reloads when its adaptive span changed.
    private fun presentBanner() {
        announceSizeOfLaidOutBanner()
        val needsCache = !isBannerLoaded
        isBannerVisible.set(true)
        hostActivity.runOnUiThread {
            if (!needsCache && pushAdaptiveWidth()) {
                loadWithBidCeiling()
            }
            attachBannerReportingAutoRefresh()
            applyLayout(isBannerVisible = true)
            if (needsCache) {
                startCacheWithBackoff()
            }
        }
    }

    /** Loads a banner, waiting with exponential backoff while the memory limit for banners is reached. */
    suspend fun cacheWithBackoff() {
        // Each round issues the load at once if the memory limit allows it, and otherwise reports
        // a cache skip and waits longer. Because retryCount was just incremented, the while
        // condition always holds, so the loop ends only through its returns: stopped, loaded, or a
        // load issued.
        if (this.isStopped.get() || this.isBannerLoaded) {
            return
        }

        do {
            if (this.retryCount > 0) {
                val delayMs = min(
                    this.baseDelayMs * (1L shl min(
                        this.retryCount,
                        30
                    )), this.maxDelayMs
                )
                delay(delayMs)
            }
            if (this.isStopped.get()) {
                return
            }
            if (!this.memoryMonitor.isMemoryLimitShowForAdTypeReached(this.adType)) {
                // The load and all view work run on the main thread. isStopped is checked again
                // there because destroyBanner may have run during the switch.
                withContext(Dispatchers.Main) {
                    if (!isStopped.get()) {
                        applyLayout(isBannerVisible.get())
                        pushAdaptiveWidth()
                        loadWithBidCeiling()
                        if (!isStopped.get()) {
                            // The banner is marked loaded as soon as the request is issued. A
                            // visible banner is then attached and laid out so the creative appears
                            // when it arrives.
                            isBannerLoaded = true
                            if (isBannerVisible.get()) {
                                attachBannerReportingAutoRefresh()
                                applyLayout(true)
                            }
                        }
                    }
                }
                this.retryCount = 0
                return
            }

            this.analytics.cacheSkip(
                this.mediationId,
                this.adType,
                AdError.MemoryLimitReached(),
                this.retryCount,
                this.bannerAd.adUnitId
            )
            this.retryCount++
            if (this.isStopped.get() || this.isBannerLoaded) {
                return
            }
        } while (this.retryCount > 0)
    }

    // Acts only when the memory limit for banners is reached while refresh runs. It drops the
    // loaded state, detaches and destroys the ad, and then re-caches through the backoff loop,
    // which waits until memory allows another load.
    private fun checkMemoryLimit() {
        if (!this.memoryMonitor.isMemoryLimitShowForAdTypeReached(this.adType) ||
            !this.bannerAd.isAutoRefreshActive
        ) {
            return
        }
        this.isBannerLoaded = false
        this.lastAdInfo = null
        this.hasLoadedCreative = false
        this.hostActivity.runOnUiThread {
            val adView = this.bannerAd.view
            val parent = adView.parent
            val parentViewGroup = parent as? ViewGroup
            parentViewGroup?.let { viewGroup ->
                viewGroup.removeView(adView)
            }
            this.layoutBoxHost?.removeOnLayoutChangeListener(this.bannerLayoutChangeListener)
            this.layoutBoxHost = null
            this.bannerAd.destroy()
        }
        this.analytics.bannerPauseAutoRefresh(this.opportunity)
        startCacheWithBackoff()
    }

    // Returns true only when the adaptive span differs from the last one pushed; the first push
    // always counts as new. Callers reload a loaded banner on true. A span of 0 or less, for
    // example from a non-positive density, is never pushed.
    fun pushAdaptiveWidth(): Boolean {
        if (!bannerAd.isAdaptive) return false
        val spanDp = adaptiveSpanDp()
        if (spanDp <= 0) return false
        synchronized(adaptiveSpanLock) {
            val previousSpanDp = lastAdaptiveWidthDp
            if (previousSpanDp != null && spanDp == previousSpanDp) return false
            lastAdaptiveWidthDp = spanDp
        }
        bannerAd.setAdaptiveContentWidthDp(spanDp)
        WildLogger.INSTANCE.log("[Banner] adaptive span requested span_dp=$spanDp", LogLevel.DEBUG)
        return true
    }

    /** The span the adaptive slot requests, capped for corner positions. */
    private fun requestedAdaptiveSpanPx(): Int {
        // Starts from the positioner's span for the real display size and position, then applies
        // the corner cap when one exists.
        val metrics = realDisplayMetrics()
        val position = currentPosition()
        val span = BannerPositioner.adaptiveSpan(
            metrics.widthPixels,
            metrics.heightPixels,
            position,
            bannerConfig.fullEdgeSpanFamily
        )
        val cap = cornerSpanCapPx(deviceWidthPx = metrics.widthPixels) ?: return span
        return min(span, cap)
    }

    /** Caps a corner banner's span to a fraction of the device width, but never below 320 dp. */
    private fun cornerSpanCapPx(deviceWidthPx: Int): Int? {
        // A fraction outside the range (0, 1), or a non-corner position, means no cap. For
        // example, a 2400 px device at fraction 0.5 and density 2.75 gets max(1200, 880) = 1200
        // px, while a 1080 px device gets max(540, 880) = 880 px.
        val fraction = bannerConfig.cornerWidthCapFraction
        if (fraction <= 0.0 || fraction >= 1.0) return null
        if (!BannerPositioner.isCorner(currentPosition())) return null
        val footprint = (deviceWidthPx * fraction).toInt()
        val minTextSpan = (displayDensity * 320.0).toInt()
        return maxOf(footprint, minTextSpan)
    }

    private fun adaptiveSpanDp(): Int {
        val density = displayDensity
        // Truncates. For example, 1080 px at density 2.75 gives 392 dp.
        return if (density <= 0f) 0 else (requestedAdaptiveSpanPx() / density).toInt()
    }

    /** The slot footprint the reported geometry measures, in dp. */
    private fun slotWidthDp(): Int? =
        if (bannerAd.isAdaptive) {
            // For adaptive banners this is the last span pushed, which is null before the first
            // push. Fixed banners use the format's slot width rounded to whole dp.
            synchronized(adaptiveSpanLock) { lastAdaptiveWidthDp }
        } else {
            bannerAd.formatSlotWidthDp.roundToInt()
        }

    private fun pushBidCeiling() {
        this.requestedBidCeiling = this.bidCeilingCalculator.calculateBidCeiling(
            this.adType, this.bannerAd.adUnitId
        )
        // Keeps the requested ceiling so that load failures and loads can report it.
        this.bannerAd.setBidCeiling(this.requestedBidCeiling)
    }

    // Clearing both under the same lock as announceBannerSize makes the next display report
    // bannerAdShown again, not a resize.
    private fun resetAnnouncedSize() {
        synchronized(this) {
            hasNotifiedBannerShown.set(false)
            reportedSize = null
        }
    }

    private fun announceBannerSize(adInfo: WildAdInfo) {
        // The first announcement after a reset calls bannerAdShown. Later ones call
        // bannerAdResized only when the size differs from reportedSize, so repeated equal sizes
        // stay silent. reportedSize is updated in both cases.
        synchronized(this) {
            val displayedSize = currentBannerSize()
            val isFirst = hasNotifiedBannerShown.compareAndSet(false, true)
            if (isFirst || displayedSize != reportedSize) {
                reportedSize = displayedSize
                val summary =
                    "width=${displayedSize.displayed.width} height=${displayedSize.displayed.height} " +
                            "offset_x=${displayedSize.offset.x} offset_y=${displayedSize.offset.y} " +
                            "creative_width=${displayedSize.creative.width} " +
                            "creative_height=${displayedSize.creative.height}"
                if (isFirst) {
                    WildLogger.INSTANCE.log("[Banner] size reported $summary", LogLevel.DEBUG)
                    adsDelegate?.bannerAdShown(
                        adInfo,
                        opportunity.placementName,
                        displayedSize
                    )
                } else {
                    WildLogger.INSTANCE.log("[Banner] size changed $summary", LogLevel.DEBUG)
                    adsDelegate?.bannerAdResized(
                        adInfo,
                        opportunity.placementName,
                        displayedSize
                    )
                }
            }
        }
    }

    private fun announceSizeOfLaidOutBanner() {
        // Nothing is announced until an ad info exists and the banner is both loaded and visible.
        if (!isBannerLoaded || !isBannerVisible.get()) return
        lastAdInfo?.let(::announceBannerSize)
    }

    // The creative size is reported as zero until some creative has been loaded or displayed.
    private fun currentBannerSize(): BannerAdSize =
        BannerAdSize(
            creative = if (lastAdInfo != null)
                bannerAd.creativeSize ?: BannerDimensions.ZERO
            else
                BannerDimensions.ZERO,
            displayed = displayedDimensions(),
            offset = displayedOffset()
        )

    private fun loadedBannerSize(): BannerAdSize =
        synchronized(this) {
            val computed = reportedSize
            BannerAdSize(
                creative = bannerAd.creativeSize ?: BannerDimensions.ZERO,
                displayed = computed?.displayed ?: BannerDimensions.ZERO,
                offset = computed?.offset ?: BannerOffset.ZERO
            )
        }

    private fun displayedDimensions(): BannerDimensions {
        val slot = bannerSlot()
        // Side banners are rotated by 90 degrees, so their on-screen width and height are the
        // slot's height and width.
        return if (BannerPositioner.isSide(currentPosition())) slot.swapped() else slot
    }

    private fun displayedOffset(): BannerOffset {
        // Computes the banner's top-left corner in px inside the layout box, then adds the box's
        // on-screen origin and converts to dp. For example, TOP in a 1080 px box with an 880 px
        // slot gives x = 100. Side positions use the slot's width and height swapped, because the
        // view is rotated.
        val density = displayDensity
        val usable = layoutBoxOnScreen()
        val slot = bannerSlot()
        val position = currentPosition()
        val insets = effectiveSystemInsets()
        val gapPx = edgeGapPx(position)
        val (xPx, yPx) = when (position) {
            BannerPosition.TOP -> ((usable.width - slot.widthPx) / 2) to insets.top + gapPx
            BannerPosition.BOTTOM -> ((usable.width - slot.widthPx) / 2) to
                    (usable.height - slot.heightPx - insets.bottom - gapPx)

            BannerPosition.LEFT -> (insets.left + gapPx) to ((usable.height - slot.widthPx) / 2)
            BannerPosition.RIGHT -> (usable.width - slot.heightPx - insets.right - gapPx) to
                    ((usable.height - slot.widthPx) / 2)

            BannerPosition.TOP_RIGHT -> {
                val cutoutInset = cornerCutoutInsetPx(position, slot)
                (usable.width - slot.widthPx - insets.right - gapPx - cutoutInset) to
                        (insets.top + gapPx)
            }

            BannerPosition.TOP_LEFT -> {
                val cutoutInset = cornerCutoutInsetPx(position, slot)
                (insets.left + gapPx + cutoutInset) to (insets.top + gapPx)
            }
        }
        return BannerOffset.ofPx(usable.left + xPx, usable.top + yPx, density)
    }

    private fun warnIfCornerCapIgnored() {
        val fraction = bannerConfig.cornerWidthCapFraction
        // A fraction of exactly 1.0 means no cap and raises no warning, and values strictly
        // between 0 and 1 are valid. Everything else warns, including zero, negatives, values
        // above 1 and NaN, since every comparison with NaN is false.
        if (fraction == 1.0) return
        if (fraction > 0.0 && fraction < 1.0) return
        WildLogger.INSTANCE.log(
            "[Config] ignoring cornerWidthCapFraction outside 0 to 1 value=$fraction",
            LogLevel.WARNING
        )
    }

    // Touches views, so it must run on the UI thread; each caller here posts it or already runs on
    // the main thread. The high elevation and hardware layer draw the banner above the activity's
    // content.
    fun applyLayout(isBannerVisible: Boolean) {
        val adView = bannerAd.view
        adView.visibility = if (isBannerVisible) View.VISIBLE else View.INVISIBLE
        adView.isClickable = hasLoadedCreative
        adView.elevation = 1000f
        adView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        adView.setWillNotDraw(false)
        // Black at an alpha of 1, practically transparent.
        adView.setBackgroundColor(0x01000000)
        adView.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        // The insets are returned unconsumed so other views still receive them. Each dispatch
        // feeds onSystemInsetsChanged.
        ViewCompat.setOnApplyWindowInsetsListener(adView) { _, windowInsets ->
            onSystemInsetsChanged(bannerInsetsFrom(windowInsets))
            windowInsets
        }
        // The view goes into the activity's content frame only when it has no parent. Its existing
        // layout params are reused, with wrap_content as the fallback.
        if (adView.parent == null) {
            hostActivity.addContentView(
                adView,
                adView.layoutParams ?: FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }
        watchLayoutBox(adView)
        // The box is refreshed before configureBannerLayout, which reads it for side placement and
        // span limits.
        refreshLayoutBox()
        configureBannerLayout(adView)
        ViewCompat.requestApplyInsets(adView)
        announceSizeOfLaidOutBanner()
    }

    /**
     * Re-anchors the banner to another activity: registers for its configuration changes and, unless
     * caching was stopped, moves the banner view into it.
     */
    private fun adoptHost(activity: Activity) {
        WildLogger.INSTANCE.log("[Banner] re-anchoring the banner to the current activity", LogLevel.WARNING)
        // The receiver is re-registered even when stopped, so a later restart still receives
        // configuration changes.
        hostActivity = activity
        activity.registerReceiver(
            this,
            IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED)
        )
        if (isStopped.get()) return
        moveBannerToHost()
    }

    // Clearing laidOutBox makes the next layout measure the new parent, not the old activity's
    // box.
    private fun moveBannerToHost() {
        hostActivity.runOnUiThread {
            val adView = bannerAd.view
            (adView.parent as? ViewGroup)?.removeView(adView)
            layoutBoxHost?.removeOnLayoutChangeListener(bannerLayoutChangeListener)
            layoutBoxHost = null
            laidOutBox = null
            applyLayout(isBannerVisible.get())
            if (isBannerVisible.get()) {
                bannerAd.onBannerAttached()
            }
        }
    }

    private fun watchLayoutBox(adView: View) {
        // Keeps the call idempotent for an unchanged parent. A parent that is not a View leaves
        // the current watcher as it is.
        val parent = adView.parent as? View ?: return
        if (parent === layoutBoxHost) return
        layoutBoxHost?.removeOnLayoutChangeListener(bannerLayoutChangeListener)
        parent.addOnLayoutChangeListener(bannerLayoutChangeListener)
        layoutBoxHost = parent
    }

    private val displayDensity: Float
        get() = hostActivity.resources.displayMetrics.density

    /** Real device dimensions, full screen including display cutouts and system-bar areas. */
    private fun realDisplayMetrics(): DisplayMetrics {
        // Real metrics cover the full display, including system-bar and cutout areas. That is why
        // span and short-edge math use them and not the resource metrics.
        val metrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        hostActivity.windowManager.defaultDisplay.getRealMetrics(metrics)
        return metrics
    }

    /** Caches the current on-screen box of the banner's parent. */
    private fun refreshLayoutBox() {
        laidOutBox = measureLayoutBox()
    }

    /** Region the banner is centered and edge-gapped against; measured on demand when nothing is cached. */
    private fun layoutBoxOnScreen(): ScreenBox =
        laidOutBox ?: measureLayoutBox()

    private fun measureLayoutBox(): ScreenBox {
        // A parent counts only once it has a positive width and height. Before that, the decor
        // view and then the resource display metrics at origin (0, 0) stand in for it.
        val boxLive = (bannerAd.view.parent as? View)
            ?.takeIf { it.width > 0 && it.height > 0 }
        if (boxLive != null) return boxOnScreen(boxLive)
        // The parent is not laid out yet: fall back to the window's decor view, then to the display size.
        val windowRoot = hostActivity.window.decorView
        if (windowRoot.width > 0 && windowRoot.height > 0) return boxOnScreen(windowRoot)
        val metrics = hostActivity.resources.displayMetrics
        return ScreenBox(0, 0, metrics.widthPixels, metrics.heightPixels)
    }

    private fun boxOnScreen(view: View): ScreenBox {
        val location = IntArray(2)
        // Screen coordinates make the box comparable with the display-cutout rectangles.
        view.getLocationOnScreen(location)
        return ScreenBox(location[0], location[1], view.width, view.height)
    }

    private fun bannerSlot(): BannerDimensions {
        val density = displayDensity
        // An adaptive slot takes the creative's width, never wider than the requested span, and
        // its height, with 50 dp when the height is unknown. Any slot is then narrowed to the
        // layout box's span, and a configured height replaces the slot height.
        val slot = if (bannerAd.isAdaptive) {
            // Adaptive slots take the creative's reported size, never wider than the requested span.
            val requestedSpanPx = requestedAdaptiveSpanPx()
            val widthPx = min(
                bannerAd.adaptiveContentWidthPx() ?: requestedSpanPx,
                requestedSpanPx
            )
            val adaptiveHeightPx =
                bannerAd.adaptiveContentHeightPx() ?: (density * 50.0).toInt()
            BannerDimensions.ofPx(widthPx, adaptiveHeightPx, density)
        } else {
            fixedSlot(density = density)
        }
        return BannerDimensions.ofPx(
            min(slot.widthPx, spanLimitPx()),
            servedHeightPx(density = density) ?: slot.heightPx,
            density
        )
    }

    /** The configured banner height in px, never below the format's slot height; null when not configured. */
    private fun servedHeightPx(density: Float): Int? {
        // For example, with bannerHeightDp 60, a 50 dp format and density 3 the height is 180 px.
        // With 40 dp it rises to the 50 dp format height, giving 150 px.
        val fractionDp = bannerConfig.bannerHeightDp
        if (fractionDp <= 0.0) return null
        return (max(fractionDp, bannerAd.formatSlotHeightDp) * density).toInt()
    }

    /**
     * Widest span the layout box offers: its height for side positions, its width otherwise.
     */
    private fun spanLimitPx(): Int {
        val usable = layoutBoxOnScreen()
        // A side banner lies along the box's height after rotation, so the height limits its
        // length.
        return if (BannerPositioner.isSide(currentPosition())) usable.height else usable.width
    }

    private fun fixedSlot(density: Float): BannerDimensions {
        // Without a fixed slot size the fallback is 320×50 dp. Only a provided size is narrowed to
        // the short edge.
        val slot = bannerAd.fixedSlotSize
            ?: return BannerDimensions.ofDp(320.0, 50.0, density)
        val deviceShortPx = deviceShortEdgePx()
        // Never wider than the device's short edge, so the slot fits in either orientation.
        return BannerDimensions.ofPx(min(slot.widthPx, deviceShortPx), slot.heightPx, density)
    }

    private fun deviceShortEdgePx(): Int {
        val metrics = realDisplayMetrics()
        return min(metrics.widthPixels, metrics.heightPixels)
    }

    private fun BannerDimensions.swapped(): BannerDimensions =
        BannerDimensions(height, width, heightPx, widthPx)

    private fun currentPosition(): BannerPosition =
        BannerPositioner.getBannerPosition(hostActivity, positionForCurrentOrientation())

    private fun positionForCurrentOrientation(): BannerAutoPosition {
        val landscape = hostActivity.resources.configuration.orientation ==
                Configuration.ORIENTATION_LANDSCAPE
        return if (landscape) gamePositions().landscape else gamePositions().portrait
    }

    private fun gamePositions(): BannerPositions =
        gamePositions ?: BannerPositions.all(bannerConfig.automaticPosition)

    /** Clears the cutout's horizontal inset on corner positions so the banner sits beside the notch. */
    private fun cornerCutoutInsetPx(position: BannerPosition, slot: BannerDimensions): Int {
        // Cutout bounding rects are read from the window insets, which requires API 28 (P) or
        // later. Any other position, or an older device, gets no shift.
        if (!BannerPositioner.isCorner(position) || deviceSdkInt < Build.VERSION_CODES.P) {
            return 0
        }
        val cutoutRects = hostActivity.window?.decorView?.rootWindowInsets
            ?.displayCutout?.boundingRects
            ?.takeIf { it.isNotEmpty() } ?: return 0
        val usable = layoutBoxOnScreen()
        val insets = effectiveSystemInsets()
        val marginPx = edgeGapPx(position)
        // The banner's rectangle is placed first without any cutout shift, on screen coordinates
        // like the cutout rects.
        val bannerLeft = if (position == BannerPosition.TOP_RIGHT) {
            usable.left + usable.width - slot.widthPx - insets.right - marginPx
        } else {
            usable.left + insets.left + marginPx
        }
        val bannerRight = bannerLeft + slot.widthPx
        val bannerTop = usable.top + insets.top + marginPx
        val bannerBottom = bannerTop + slot.heightPx
        var deepestReach = 0
        // For each cutout rect it overlaps, the banner must move inward by how far the rect
        // reaches into it from the banner's outer side. The deepest reach wins.
        for (rect in cutoutRects) {
            val overlapsX = bannerRight > rect.left && bannerLeft < rect.right
            val overlapsY = bannerBottom > rect.top && bannerTop < rect.bottom
            if (overlapsX && overlapsY) {
                val reach = if (position == BannerPosition.TOP_RIGHT) {
                    bannerRight - rect.left
                } else {
                    rect.right - bannerLeft
                }
                deepestReach = max(deepestReach, reach)
            }
        }
        if (deepestReach <= 0) {
            return 0
        }
        // The shift is limited to the room left before the opposite edge. For example, a TOP_LEFT
        // banner from 0 to 880 px in a 1080 px box with a cutout from 500 to 580 px reaches 580 px
        // but may slide only 200 px, so the result is 200.
        val slideRoom = if (position == BannerPosition.TOP_RIGHT) {
            bannerLeft - (usable.left + insets.left + marginPx)
        } else {
            usable.left + usable.width - insets.right - marginPx - bannerRight
        }
        return min(deepestReach, max(0, slideRoom))
    }

    private fun edgeGapPx(position: BannerPosition): Int {
        // A positive general edge gap applies to every position. Otherwise only side positions in
        // landscape use the side gap, and every other case has no gap.
        val gapDp = when {
            bannerConfig.bannerEdgeGap > 0.0 -> bannerConfig.bannerEdgeGap
            BannerPositioner.isSide(position) &&
                    hostActivity.resources.configuration.orientation ==
                    Configuration.ORIENTATION_LANDSCAPE -> bannerConfig.sideBannerEdgeGap
            else -> return 0
        }
        return (gapDp * displayDensity).toInt()
    }

    /**
     * Sizes and positions the banner view for the current position; side positions are rotated by
     * 90 degrees and shifted horizontally toward their edge.
     */
    private fun configureBannerLayout(adView: ViewGroup) {
        // Reset any prior rotation and translation before laying out, so the geometry is measured fresh.
        adView.rotation = 0f
        adView.translationX = 0f
        adView.translationY = 0f

        val size = bannerSlot()
        val width = size.widthPx
        val height = size.heightPx
        val params = FrameLayout.LayoutParams(width, height)
        val position = currentPosition()
        val insets = effectiveSystemInsets()
        val marginPx = edgeGapPx(position)
        when (position) {
            BannerPosition.TOP -> {
                params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                params.topMargin = insets.top + marginPx
            }

            BannerPosition.BOTTOM -> {
                params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                params.bottomMargin = insets.bottom + marginPx
            }

            BannerPosition.LEFT, BannerPosition.RIGHT -> {
                params.gravity = Gravity.CENTER
                val usable = layoutBoxOnScreen()
                val freeBand = usable.width - width
                val extraShortEdge = height / 2f
                // Left edge of the rotated banner while it is centered.
                val centerX = freeBand / 2 + width / 2f - extraShortEdge
                if (position == BannerPosition.LEFT) {
                    adView.rotation = -90f
                    adView.translationX = insets.left + marginPx - centerX
                } else {
                    adView.rotation = 90f
                    adView.translationX =
                        usable.width - height - insets.right - marginPx - centerX
                }
            }

            BannerPosition.TOP_RIGHT -> {
                // Corner margins add the cutout shift on top of the insets and the edge gap,
                // matching displayedOffset.
                params.gravity = Gravity.TOP or Gravity.RIGHT
                params.topMargin = insets.top + marginPx
                params.rightMargin =
                    insets.right + marginPx + cornerCutoutInsetPx(position, size)
            }

            BannerPosition.TOP_LEFT -> {
                params.gravity = Gravity.TOP or Gravity.LEFT
                params.topMargin = insets.top + marginPx
                params.leftMargin =
                    insets.left + marginPx + cornerCutoutInsetPx(position, size)
            }
        }
        // Fresh params are set each time, which replaces any margins from an earlier position.
        adView.layoutParams = params
    }

    /** Insets actually applied to the banner: the system insets when avoidTappableInsets is set, none otherwise. */
    private fun effectiveSystemInsets(): Insets =
        if (bannerConfig.avoidTappableInsets) systemInsets else Insets.NONE

    /**
     * Tappable insets limited to the system bars actually on screen, raised at the top and bottom to clear
     * the display cutout.
     */
    internal fun bannerInsetsFrom(windowInsets: WindowInsetsCompat): Insets {
        // Each side takes the smaller of the tappable inset and the inset of bars actually on
        // screen. A hidden bar therefore leaves no inset, even if the tappable inset is nonzero.
        val tappable = windowInsets.getInsets(WindowInsetsCompat.Type.tappableElement())
        val systemBars = barsOnScreen(windowInsets)
        val safe = Insets.min(tappable, systemBars)
        val displayCutout = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout())
        // The top and bottom are raised to the cutout's inset so the banner never sits under a
        // notch along those edges.
        return Insets.of(
            safe.left,
            max(safe.top, displayCutout.top),
            safe.right,
            max(safe.bottom, displayCutout.bottom)
        )
    }

    /**
     * System-bar insets; before API 30, bars hidden through the legacy system UI flags count as zero.
     */
    internal fun barsOnScreen(windowInsets: WindowInsetsCompat, sdkInt: Int = Build.VERSION.SDK_INT): Insets {
        val barsFromInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        // From API 30 (R) the system-bar insets already reflect hidden bars.
        if (sdkInt >= Build.VERSION_CODES.R) return barsFromInsets
        @Suppress("DEPRECATION")
        val flags = hostActivity.window.decorView.systemUiVisibility
        @Suppress("DEPRECATION")
        val nav = flags and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION != 0
        @Suppress("DEPRECATION")
        val status = flags and View.SYSTEM_UI_FLAG_FULLSCREEN != 0
        return Insets.of(
            /* left = */ if (nav) 0 else barsFromInsets.left,
            /* top = */ if (status) 0 else barsFromInsets.top,
            /* right = */ if (nav) 0 else barsFromInsets.right,
            /* bottom = */ if (nav) 0 else barsFromInsets.bottom
        )
    }

    private fun reportImpression(adInfo: WildAdInfo) {
        // The time since the previous impression of this opportunity, or null for its first
        // impression.
        val durationMs = lastImpressionTimestamp?.let { System.currentTimeMillis() - it }
        // The session view is counted before the counters are captured, so the reported counts
        // include this impression.
        ImpressionSessionTracker.INSTANCE.countSessionView(AdType.BANNER)
        val counters = SessionViewStats.capture(AdType.BANNER)
        ImpressionSessionTracker.INSTANCE.recordBannerImpression()
        analytics.bannerViewStart(
            opportunity,
            adInfo,
            durationMs,
            counters,
            bannerLayoutAnalyticsParams()
        )
        // Stamped after the report, so the next impression measures from this one.
        lastImpressionTimestamp = System.currentTimeMillis()
    }

    private fun bannerLayoutAnalyticsParams(): Map<String, String> {
        // Copied into a mutable map so the banner's own keys can be added or overwritten.
        val params = bannerAd.layoutAnalyticsParams().toMutableMap()
        params["banner_format"] = bannerAd.bannerFormatName
        // Width and height are added only when both are positive, rounded to whole units.
        bannerAd.creativeSize
            ?.takeIf { it.width > 0.0 && it.height > 0.0 }
            ?.let { creativeDimensions: BannerDimensions ->
                params["banner_width"] = creativeDimensions.width.roundToInt().toString()
                params["banner_height"] = creativeDimensions.height.roundToInt().toString()
            }
        slotWidthDp()?.let { slotWidth ->
            params["banner_slot_width_dp"] = slotWidth.toString()
        }
        return params
    }

    private fun startCacheWithBackoff() {
        // Clearing isStopped undoes an earlier destroyBanner, so the loop will run. If a loop is
        // already running, launchCacheLoop returns without starting another.
        this.isStopped.set(false)
        this.cacheRequested.set(true)
        launchCacheLoop()
    }

}

/** An on-screen rectangle in pixels: the region a banner is laid out against. */
internal data class ScreenBox(val left: Int, val top: Int, val width: Int, val height: Int)
