/*
 * Implements the SDK interface for the case where ads are off: nothing is loaded or shown,
 * readiness checks always return false, and initialize reports success at once. Listeners and
 * analytics are still registered, and each show call reports a failed and missed display
 * opportunity through DisplayTracker. Consent, COPPA, policy and session setters are accepted and
 * dropped, and consent reads return UNKNOWN. The failure reason is decided once, on the first show
 * call, from the ads config current at that moment.
 */
package com.brirarix.libs.ads.core.delivery

import com.brirarix.ads.Banner
import com.brirarix.ads.BannerEventListener
import com.brirarix.ads.InterstitialEventListener
import com.brirarix.ads.RewardedEventListener
import com.brirarix.libs.ads.core.domain.AdType
import com.brirarix.libs.ads.core.domain.Analytics
import com.brirarix.libs.ads.core.domain.EmptyWaterfall
import com.brirarix.libs.ads.core.domain.UUIDGenerator
import com.brirarix.libs.ads.core.domain.analytics.AnalyticsRepository
import com.brirarix.libs.ads.core.domain.analytics.DisplayFailedReason
import com.brirarix.libs.ads.core.domain.configuration.AdsConfig
import com.brirarix.libs.ads.core.domain.configuration.GetAdsConfig
import com.brirarix.libs.ads.core.domain.events.DisplayTracker
import com.brirarix.libs.ads.core.domain.listeners.AdListenersRepository
import com.brirarix.libs.ads.core.domain.policies.AdPolicy
import com.brirarix.libs.ads.core.domain.regulations.CoppaStatus
import com.brirarix.libs.ads.core.domain.regulations.GDPRConsent
import com.brirarix.libs.ads.core.domain.session.UserTypeProvider
import com.brirarix.libs.ads.core.domain.waterfalls.CacheContext
import com.brirarix.libs.ads.core.infrastructure.log.LogType
import com.brirarix.libs.ads.core.infrastructure.log.Logger
import com.brirarix.libs.ads.core.infrastructure.log.LoggingPackage
import com.brirarix.libs.ads.core.utils.RxUtils

class AdsOffController(
    private val adListenersRepository: AdListenersRepository,
    private val analyticsRepository: AnalyticsRepository,
    private val displayTracker: DisplayTracker,
    private val getAdsConfig: GetAdsConfig,
    private val uuidGenerator: UUIDGenerator
) : BriraRixAdsSdk {

    private val log = Logger(this, LoggingPackage.CONTROLLER)

    /**
     * Lazy, so GetAdsConfig is first read here on the first show call, and the result is then kept
     * for the controller's lifetime. A config equal to AdsConfig.disabledConfig() gives
     * NO_CONFIGURATION_AVAILABLE, and any other config gives ADS_DISABLED, even if the config
     * changes later.
     */
    private val reason by lazy {
        if (noConfigurationAvailable(getAdsConfig)) {
            DisplayFailedReason.NO_CONFIGURATION_AVAILABLE
        } else {
            DisplayFailedReason.ADS_DISABLED
        }
    }

    /**
     * Depends on AdsConfig equality: true only when the returned config equals the
     * disabledConfig() value.
     */
    private fun noConfigurationAvailable(getAdsConfig: GetAdsConfig): Boolean =
        getAdsConfig() == AdsConfig.disabledConfig()

    /**
     * Writes are ignored, so reading back after setting any consent still yields UNKNOWN.
     */
    override var gdprConsent: GDPRConsent
        get() = GDPRConsent.UNKNOWN
        set(consent) = Unit

    override var coppaStatus: CoppaStatus
        get() = CoppaStatus.UNKNOWN
        set(status) {}

    /**
     * Runs the callback synchronously on the caller's thread; nothing is started.
     */
    override fun initialize(onInitialized: Runnable?) {
        onInitialized?.run()
    }

    /**
     * Only disposes RxUtils subscriptions; this class registers none itself.
     */
    override fun stop() {
        RxUtils.disposeEverything()
    }

    override fun showInterstitial(tag: String) {
        log.debug("showInterstitial", mapOf("type" to LogType.CONTROLLER, "location" to tag))
        trackEvents(AdType.INTERSTITIAL, tag, true)
    }

    override fun showRewarded(tag: String) {
        log.debug("showRewarded", mapOf("type" to LogType.CONTROLLER, "location" to tag))
        trackEvents(AdType.REWARDED_VIDEO, tag, true)
    }

    override fun showBanner(tag: String, bannerContainer: Banner) {
        log.debug("showBanner", mapOf("type" to LogType.CONTROLLER, "location" to tag))
        // Banners pass false, so only the main waterfall records a failure; interstitial and
        // rewarded calls also record one for the fallback.
        trackEvents(AdType.BANNER, tag, false)
    }

    /**
     * Only logs, because showBanner started no rotation to stop.
     */
    override fun stopBanner(bannerContainer: Banner) {
        log.debug("stopBanner", mapOf("type" to LogType.CONTROLLER))
    }

    override fun isRewardedReadyToShow(location: String): Boolean {
        log.debug(
            "isRewardedReadyToShow", mapOf("type" to LogType.CONTROLLER, "location" to location)
        )
        return false
    }

    override fun isInterstitialReadyToShow(location: String): Boolean {
        log.debug(
            "isInterstitialReadyToShow", mapOf("type" to LogType.CONTROLLER, "location" to location)
        )
        return false
    }

    override fun addBannerListener(listener: BannerEventListener) {
        adListenersRepository.registerBannerAdListener(listener)
    }

    override fun addInterstitialListener(listener: InterstitialEventListener) {
        adListenersRepository.registerInterstitialAdListener(listener)
    }

    override fun addRewardedListener(listener: RewardedEventListener) {
        adListenersRepository.registerRewardedAdListener(listener)
    }

    override fun addAnalytics(analytics: Analytics) {
        analyticsRepository.add(analytics)
    }

    /**
     * Reports one display opportunity as failed and missed. It records an opportunity event, a
     * failure for the main waterfall, a second failure for the fallback when asked, and a
     * missed-opportunity event, all sharing one new opportunityId. A banner thus produces three
     * events, and an interstitial or rewarded call produces four.
     */
    private fun trackEvents(adType: AdType, location: String, shouldTrackFallbackWaterfall: Boolean) {

        val opportunityId = uuidGenerator.next()
        val waterfall = EmptyWaterfall(adType, false)
        val fallback = EmptyWaterfall(adType, true)

        // Anonymous CacheContext with no members, shared by both failure events.
        val cacheContext = object : CacheContext {}

        displayTracker.trackDisplayOpportunity(
            adType, opportunityId, waterfall, location, 0, "", emptyList(), null
        )

        // getAdsConfig() is called again for each failure event, so the minimum time between
        // opportunities is the value current at that moment, while reason stays fixed.
        displayTracker.trackDisplayFailed(
            reason,
            waterfall,
            opportunityId,
            location,
            cacheContext,
            emptyList(),
            null,
            getAdsConfig().minTimeBetweenOpportunitiesInMilliseconds,
            0L
        )

        if (shouldTrackFallbackWaterfall) {

            displayTracker.trackDisplayFailed(
                reason,
                fallback,
                opportunityId,
                location,
                cacheContext,
                emptyList(),
                null,
                getAdsConfig().minTimeBetweenOpportunitiesInMilliseconds,
                0L
            )
        }

        // The missed opportunity is tied to the main waterfall only, even when a fallback failure
        // was also tracked.
        displayTracker.trackMissedOpportunity(
            opportunityId, location, waterfall, 0, "", emptyList(), null
        )
    }

    /**
     * Policies are dropped here, unlike listeners and analytics, which are kept.
     */
    override fun addAdPolicy(policy: AdPolicy) {
        return
    }

    override fun setUserCantGiveGDPRConsent(status: Boolean) = Unit

    override fun updateCustomSegmentationTags(tags: Set<String>) = Unit

    override fun updateCustomUserId(customUserId: String?) = Unit

    override fun updateUserTypeProvider(userTypeProvider: UserTypeProvider) = Unit
}
