/*
 * Declares the contract through which the ad SDK reports analytics, with one method per event
 * across the app lifecycle, initialization, config fetching, mediation setup, caching, full-screen
 * views, the rewarded button and banners. Implementations also receive config updates, because the
 * interface extends IConfigObserver. They take their metadata and mediation adapter through the
 * two setters at the end. Only setCrashReportKeys returns a value.
 */
package adsmanager.core.analytics

import adsmanager.core.api.AdError
import adsmanager.core.api.AdType
import adsmanager.core.api.CustomAdImpression
import adsmanager.core.api.IWildAdsMetadata
import adsmanager.core.configuration.IConfigObserver
import adsmanager.core.configuration.MediationId
import adsmanager.core.internal.CacheRequest
import adsmanager.core.mediation.IWildMediationAdapter
import adsmanager.core.mediation.WildAdInfo
import adsmanager.core.mediation.aps.ApsBidOutcome
import java.util.UUID

interface IAnalyticsReporter : IConfigObserver {
    // App
    fun internalError(type: String, message: String, detail: String)
    fun userConsentUpdate(consent: Boolean, changed: Boolean)
    fun recordAppForeground(coldStart: Boolean)
    fun recordAppBackground()
    fun setCustomEventParams(params: Map<String, String>)
    fun removeCustomEventParams(keys: Set<String>)
    fun clearCustomEventParams()
    fun setExcludedEventParams(keys: Set<String>)
    fun clearExcludedEventParams()
    fun customImpression(impression: CustomAdImpression)
    /**
     * Returns an SdkSessionKeys whose runtimeId, firstInstallId and webViewVersion are not among
     * the parameters, so the implementation must fill them in itself.
     */
    fun setCrashReportKeys(
        projectId: String,
        environment: String,
        userId: String
    ): SdkSessionKeys

    // Initialization
    fun initializationStart(initAllVendors: Boolean = true)
    fun initializationSuccess(initDurationMs: Long)
    /**
     * Unlike initializationSuccess, which receives a ready duration, a failure passes the start
     * time in epoch milliseconds plus the attempt count; reason is optional and defaults to null.
     */
    fun initializationFail(startedAtEpochMs: Long, attemptCount: Int, error: AdError, reason: SdkInitFailureReason? = null)

    // Configuration
    fun configFetch(
        mediation: String, playerId: String, source: String, trigger: String,
        latencyMs: Long, cacheHit: Boolean,
        errorCode: String? = null, errorMessage: String? = null
    )
    fun configInvalid(mediationName: String, field: String, value: String, reason: String)

    // Mediation initialization
    fun mediationInitializationStart(mediationId: String, mediationVersion: String)
    /**
     * Success and failure both take the start time rather than a duration; networks defaults to an
     * empty map when no per-network data is given.
     */
    fun mediationInitializationSuccess(mediationId: String, mediationVersion: String, initializationStartTime: Long, networks: Map<String, String> = emptyMap())
    fun mediationInitializationFail(mediationId: String, mediationVersion: String, initializationStartTime: Long, error: AdError)

    // Cache
    fun cacheStart(ad: CacheRequest)
    fun cacheSuccess(ad: CacheRequest, adInfo: WildAdInfo)
    fun cacheFail(ad: CacheRequest, error: AdError)
    fun cacheMiss(mediationId: MediationId, adType: AdType)
    fun cacheSkip(mediationId: MediationId, adType: AdType, reason: AdError, retryCount: Int, networks: String? = null)
    fun noFill(mediationId: MediationId, adType: AdType, adFormat: String, reason: NoFillReason)
    fun adUnderlaySkipped(params: AdOpportunityParams)

    // Interstitial / Rewarded
    fun viewOpportunity(opportunity: AdOpportunityParams)
    fun viewAttempt(opportunity: AdsViewParams)
    fun viewOpportunitySuccess(opportunity: AdOpportunityParams)
    fun viewOpportunityFail(error: AdError, opportunity: AdOpportunityParams)
    fun viewStart(opportunity: AdOpportunityParams, adInfo: WildAdInfo)
    fun viewDisplay(opportunity: AdOpportunityParams, adInfo: WildAdInfo)
    fun viewClick(opportunity: AdOpportunityParams, adInfo: WildAdInfo)
    fun viewClose(opportunity: AdOpportunityParams, adInfo: WildAdInfo)
    /**
     * adInfo is nullable with a null default, so a view failure can be reported without ad info,
     * whereas the other view events require it.
     */
    fun viewFail(error: AdError, opportunity: AdOpportunityParams, adInfo: WildAdInfo? = null)
    fun viewReward(opportunity: AdOpportunityParams, adInfo: WildAdInfo)

    // Rewarded button
    fun rewardedButtonViewOpportunity(mediationId: String, uuid: UUID)
    fun rewardedButtonViewStart(mediationId: String, uuid: UUID)
    fun rewardedButtonViewFail(mediationId: String, uuid: UUID, error: AdError)

    // Banner
    fun bannerCacheSuccess(opportunity: BannerViewOpportunity, adInfo: WildAdInfo, decision: ApsBidOutcome? = null, events: Map<String, String> = emptyMap(), bidCeilingParams: BidCeilingParams? = null)
    fun bannerCacheFail(opportunity: BannerViewOpportunity, error: AdError, decision: ApsBidOutcome? = null, age: Double? = null, bidCeilingParams: BidCeilingParams? = null)
    fun bannerViewOpportunityStart(opportunity: BannerViewOpportunity)
    /**
     * autorefreshTimeMs is nullable but has no default, so every caller must pass it, even as
     * null; the session stats can come from SessionViewStats.capture.
     */
    fun bannerViewStart(opportunity: BannerViewOpportunity, adInfo: WildAdInfo, autorefreshTimeMs: Long?, sessionViewStats: SessionViewStats? = null, bannerMetadata: Map<String, String> = emptyMap())
    fun bannerViewOpportunityStop(opportunity: BannerViewOpportunity)
    fun bannerPauseAutoRefresh(opportunity: BannerViewOpportunity)
    fun bannerStartAutoRefresh(opportunity: BannerViewOpportunity)
    fun bannerViewDisplay(opportunity: BannerViewOpportunity, adInfo: WildAdInfo, bannerMetadata: Map<String, String> = emptyMap())
    fun bannerViewClick(opportunity: BannerViewOpportunity, adInfo: WildAdInfo)
    /**
     * Needs the failing ad's WildAdInfo, while bannerViewOpportunityFail below reports an
     * opportunity-level error without one.
     */
    fun bannerViewFail(opportunity: BannerViewOpportunity, error: AdError, adInfo: WildAdInfo)
    fun bannerViewOpportunityFail(opportunity: BannerViewOpportunity, error: AdError)

    fun setMetadata(metaData: IWildAdsMetadata)
    fun setMediationAdapter(adapter: IWildMediationAdapter)
}
