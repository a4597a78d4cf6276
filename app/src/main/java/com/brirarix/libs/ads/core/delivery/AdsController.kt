/*
 * Routes each public SDK call to the service that owns it when ads are enabled. Consent,
 * listeners, policies, analytics and session data go straight to their repositories and services.
 * Readiness checks ask the main waterfall, the fallback waterfall and the auction for cached ads.
 * Show calls become RxJava Completables or banner rotations. Rx subscriptions made here are handed
 * to RxUtils, and stop() ends banner rotations before calling RxUtils.disposeEverything.
 */
package com.brirarix.libs.ads.core.delivery

import com.brirarix.ads.Banner
import com.brirarix.ads.BannerEventListener
import com.brirarix.ads.InterstitialEventListener
import com.brirarix.ads.RewardedEventListener
import com.brirarix.libs.ads.core.actions.DisplayFullscreenAd
import com.brirarix.libs.ads.core.actions.Start
import com.brirarix.libs.ads.core.domain.AdType
import com.brirarix.libs.ads.core.domain.Analytics
import com.brirarix.libs.ads.core.domain.Waterfalls
import com.brirarix.libs.ads.core.domain.analytics.AnalyticsRepository
import com.brirarix.libs.ads.core.domain.auctions.GetAuction
import com.brirarix.libs.ads.core.domain.banner.BannerRotationService
import com.brirarix.libs.ads.core.domain.listeners.AdListenersRepository
import com.brirarix.libs.ads.core.domain.policies.AdPoliciesRepository
import com.brirarix.libs.ads.core.domain.policies.AdPolicy
import com.brirarix.libs.ads.core.domain.regulations.CoppaStatus
import com.brirarix.libs.ads.core.domain.regulations.GDPRConsent
import com.brirarix.libs.ads.core.domain.regulations.RegulationConsentService
import com.brirarix.libs.ads.core.domain.session.SessionService
import com.brirarix.libs.ads.core.domain.session.UserTypeProvider
import com.brirarix.libs.ads.core.infrastructure.device.battery.BatteryInfoService
import com.brirarix.libs.ads.core.infrastructure.log.LogType
import com.brirarix.libs.ads.core.infrastructure.log.Logger
import com.brirarix.libs.ads.core.infrastructure.log.LoggingPackage
import com.brirarix.libs.ads.core.utils.RxUtils
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Keeps no state of its own besides the logger, so every value it reports comes from the injected
 * services at call time; the two display providers are invoked anew on each show call.
 */
class AdsController(
    private val bannerRotationService: BannerRotationService,
    private val displayInterstitialAd: () -> DisplayFullscreenAd,
    private val displayVideoAd: () -> DisplayFullscreenAd,
    private val start: Start,
    private val sessionService: SessionService,
    private val regulationConsentService: RegulationConsentService,
    private val adListenersRepository: AdListenersRepository,
    private val adPolicyRepository: AdPoliciesRepository,
    private val analyticsRepository: AnalyticsRepository,
    private val waterfalls: Waterfalls,
    private val getAuction: GetAuction,
    private val batteryInfoService: BatteryInfoService
) : BriraRixAdsSdk {

    private val log = Logger(this, LoggingPackage.CONTROLLER)

    /**
     * No backing field: each read and write goes to regulationConsentService, so the value read is
     * whatever that service currently holds.
     */
    override var gdprConsent: GDPRConsent
        set(value) {
            regulationConsentService.setGdprConsent(value)
        }
        get() = regulationConsentService.getGdprConsent()

    override var coppaStatus: CoppaStatus
        set(value) {
            regulationConsentService.setCoppaStatus(value)
        }
        get() = regulationConsentService.getCoppaStatus()

    /**
     * start() runs on the io scheduler and its result is delivered on the Android main thread, so
     * onInitialized runs there. On error the callback is never run and the throwable is only
     * logged with type INITIALIZATION. A null callback still lets start() run. The disposable is
     * registered with RxUtils, whose disposeEverything stop() calls.
     */
    override fun initialize(onInitialized: Runnable?) {
        RxUtils.addToSubscriptions(
            start()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Action { onInitialized?.run() },
                    Consumer {
                        log.error(
                            "Initialization error on controller",
                            mapOf("type" to LogType.INITIALIZATION),
                            it
                        )
                    }
                )
        )
    }

    /**
     * Banner rotations are stopped first, then the subscriptions registered through RxUtils are
     * disposed.
     */
    override fun stop() {
        bannerRotationService.stopAllBannerRotations()
        RxUtils.disposeEverything()
    }

    /**
     * Ready if any of the three sources reports a cache; location is only logged and plays no part
     * in the answer. A null auction for the ad type counts as no cache, so empty waterfall and
     * fallback caches with a null auction give false || false || false = false.
     */
    override fun isRewardedReadyToShow(location: String): Boolean {
        log.debug(
            "isRewardedReadyToShow",
            mapOf("type" to LogType.CONTROLLER, "location" to location)
        )
        // All sources are queried before combining the results
        val hasWaterfallCache = waterfalls.getRewardedWaterfall().hasCache()
        val hasFallbackCache = waterfalls.getFallbackRewardedWaterfall().hasCache()
        val hasAuctionCache = getAuction(AdType.REWARDED_VIDEO)?.hasCache() ?: false
        return hasWaterfallCache
                || hasFallbackCache
                || hasAuctionCache
    }

    /**
     * Same rule as isRewardedReadyToShow, using the interstitial waterfalls and the INTERSTITIAL
     * auction.
     */
    override fun isInterstitialReadyToShow(location: String): Boolean {
        log.debug(
            "isInterstitialReadyToShow",
            mapOf("type" to LogType.CONTROLLER, "location" to location)
        )
        // All sources are queried before combining the results
        val hasWaterfallCache = waterfalls.getInterstitialWaterfall().hasCache()
        val hasFallbackCache = waterfalls.getFallbackInterstitialWaterfall().hasCache()
        val hasAuctionCache = getAuction(AdType.INTERSTITIAL)?.hasCache() ?: false
        return hasWaterfallCache
                || hasFallbackCache
                || hasAuctionCache
    }

    /**
     * Each call asks the provider for a DisplayFullscreenAd and invokes it with the location. The
     * returned Completable is subscribed with no scheduler set here, so its work starts on the
     * caller's thread unless the Completable sets its own.
     */
    override fun showInterstitial(location: String) {
        log.debug(
            "showInterstitial",
            mapOf("type" to LogType.CONTROLLER, "location" to location)
        )
        safeSubscribe(displayInterstitialAd().invoke(location))
    }

    override fun showRewarded(tag: String) {
        log.debug("showRewarded", mapOf("type" to LogType.CONTROLLER, "location" to tag))
        safeSubscribe(displayVideoAd().invoke(tag))
    }

    /**
     * Starts a rotation keyed by tag on the container's inner banner; stopBanner stops it by that
     * same inner banner, not by tag.
     */
    override fun showBanner(tag: String, bannerContainer: Banner) {
        log.debug("showBanner", mapOf("type" to LogType.CONTROLLER, "location" to tag))
        bannerRotationService.startBannerRotation(tag, bannerContainer.banner)
    }

    override fun stopBanner(bannerContainer: Banner) {
        log.debug("stopBanner", mapOf("type" to LogType.CONTROLLER))
        bannerRotationService.stopBannerRotationForBanner(bannerContainer.banner)
    }

    override fun setUserCantGiveGDPRConsent(status: Boolean) {
        regulationConsentService.setUserCantGiveGDPRConsent(status)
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

    override fun addAdPolicy(policy: AdPolicy) {
        adPolicyRepository.add(policy)
    }

    override fun addAnalytics(analytics: Analytics) {
        analyticsRepository.add(analytics)
    }

    override fun updateUserTypeProvider(userTypeProvider: UserTypeProvider) {
        sessionService.updateUserTypeProvider(userTypeProvider)
    }

    override fun updateCustomSegmentationTags(tags: Set<String>) {
        sessionService.updateCustomSegmentationTags(tags)
    }

    override fun updateCustomUserId(customUserId: String?) {
        sessionService.updateCustomUserId(customUserId)
    }

    /**
     * A null Completable is skipped without logging. Completion and errors are only logged, and
     * the disposable goes to RxUtils so stop() can dispose it.
     */
    private fun safeSubscribe(completable: Completable?) {
        completable
            ?.subscribe(
                Action { onSubscriptionComplete() },
                Consumer { this.onSubscriptionError(it) }
            )
            ?.let { RxUtils.addToSubscriptions(it) }
    }

    /**
     * Uses type DISPLAY_ERROR because only show calls reach safeSubscribe.
     */
    private fun onSubscriptionError(throwable: Throwable) {
        log.error(
            "Subscription error on controller", mapOf("type" to LogType.DISPLAY_ERROR), throwable
        )
    }

    /**
     * Logs under type INITIALIZATION even though only display Completables complete here.
     */
    private fun onSubscriptionComplete() {
        log.debug("Subscription complete on controller", mapOf("type" to LogType.INITIALIZATION))
    }
}
