package adsmanager.core.mediation.max

import adsmanager.core.analytics.IAnalyticsReporter
import adsmanager.core.api.AdError
import adsmanager.core.api.AdType
import adsmanager.core.api.IPlatformWrapper
import adsmanager.core.api.LogLevel
import adsmanager.core.configuration.AdUnitConfig
import adsmanager.core.configuration.BannerPlacementConfig
import adsmanager.core.configuration.MaxConfig
import adsmanager.core.configuration.MediationId
import adsmanager.core.configuration.MediationTestMode
import adsmanager.core.configuration.WildAdsConfig
import adsmanager.core.internal.IMemoryMonitor
import adsmanager.core.internal.ReliableExecutor
import adsmanager.core.internal.utils.ConsentManager
import adsmanager.core.mediation.IWildBannerAd
import adsmanager.core.mediation.IWildFullScreenAd
import adsmanager.core.mediation.IWildMediationAdapter
import adsmanager.core.mediation.aps.ApsController
import adsmanager.core.mediation.DoNotSellAnalyticsKt.doNotSellAnalyticsParams
import adsmanager.core.telemetry.AdsTelemetry
import adsmanager.core.telemetry.NoOpAdsTelemetry
import adsmanager.core.telemetry.TelemetryErrorCode
import adsmanager.core.utils.WildAdsDeviceInfo
import adsmanager.core.utils.WildLogger
import android.app.Activity
import android.content.Context
import adsmanager.core.internal.MainThreadDelayedRunner
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.applovin.sdk.AppLovinSdkSettings
import com.google.android.gms.appset.AppSet
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Top-level mediation adapter for AppLovin MAX.
 *
 * Creates and manages [MaxBannerAdapter], [MaxInterstitialAdapter], and [MaxRewardedAdapter] instances.
 * Handles SDK initialization via ReliableExecutor with memory limit enforcement,
 * applies privacy settings (user consent, do-not-sell), and reports initialization
 * metrics to [adsAnalytics].
 */
internal class MaxMediationAdapter(
    val adsConfig: WildAdsConfig,
    private val memoryMonitor: IMemoryMonitor,
    private val activity: Activity,
    private val adsAnalytics: IAnalyticsReporter,
    private val platformWrapper: IPlatformWrapper,
    /** Optional APS bidding controller, passed down to each ad adapter. */
    private val apsController: ApsController? = null,
    private val telemetry: AdsTelemetry = NoOpAdsTelemetry.INSTANCE,
) : IWildMediationAdapter {

    override val id: MediationId = MediationId.MAX

    override val version: String = "Max-" + AppLovinSdk.VERSION

    private lateinit var sdk: AppLovinSdk

    /**
     * onConfigurationChanged writes this field while the create methods and initialization read
     * it. A method that reads it twice can see two different configs.
     */
    @Volatile
    private var maxConfig: MaxConfig? = adsConfig.maxConfig

    /**
     * The latest configuration observed by this adapter.
     *
     * Mutable so that [onConfigurationChanged] can swap in a new configuration without
     * recreating the adapter instance. Child ad adapters created after a configuration
     * change read the B2B flags and floor configs from this reference.
     */
    @Volatile
    private var currentConfig: WildAdsConfig = adsConfig

    /**
     * Snapshot of the banner placement config that was active when this adapter instance
     * was created. Used by [onConfigurationChanged] to detect changes that only take
     * effect after re-initialization, such as a toggle of the adaptive banner setting.
     */
    private val builtBannerConfig: BannerPlacementConfig = adsConfig.globalBannerPlacementConfig

    /** Guards the once-per-session warning for a mid-session adaptive banner change. */
    private val adaptiveBannerChangeWarned = AtomicBoolean(false)

    /**
     * Ad unit ids whose B2B load is disabled, either by their own flag or because a bid
     * floor is enabled for their ad type. Computed from the current configuration on each call.
     */
    private fun disabledB2bSet(): Set<String> =
        disabledB2bAdUnitIdSet(maxConfig, currentConfig)

    /**
     * Warns once per session when a configuration change touched the adaptive banner
     * setting. The setting is read at SDK initialization, so the change only takes effect
     * on the next session — warning here keeps that behavior from being a silent surprise.
     */
    private fun warnIfAdaptiveBannerChanged(newConfig: BannerPlacementConfig) {
        // The comparison is against the build-time snapshot, not the previous config. Flipping the
        // setting back to its original value therefore produces no warning.
        if (builtBannerConfig.adaptiveBanner == newConfig.adaptiveBanner) return
        // compareAndSet lets only one caller through, even when calls race across threads.
        if (!adaptiveBannerChangeWarned.compareAndSet(false, true)) return
        WildLogger.INSTANCE.log(
            "[Config] adaptive banner setting changed but is applied at initialization; it takes effect on the next session adaptive=${newConfig.adaptiveBanner}",
            LogLevel.WARNING,
        )
    }

    /**
     * Lookups resolving this device's ids (advertising id, then app set id) for runtime
     * test device registration.
     */
    internal var deviceIdLookups: List<() -> String> = listOf<() -> String>(
        { WildAdsDeviceInfo.getInstance(activity).advertisingId() },
        {
            // Tasks.await blocks for up to 5 seconds and throws on the main thread, so this lookup
            // must run on a background thread, as resolveTestDeviceIds does with Dispatchers.IO.
            Tasks.await(
                AppSet.getClient(activity).appSetIdInfo,
                5,
                TimeUnit.SECONDS,
            ).id
        },
    )

    /**
     * Resolves and registers runtime test device ids using the configured [deviceIdLookups].
     *
     * No-op passthrough unless [WildAdsConfig.mediationTestMode] is enabled. Each lookup runs
     * in isolation ([runCatching]) on the IO dispatcher; a failed lookup yields null.
     *
     * @param base The test device ids already carried by the runtime [MaxConfig].
     * @return [base] merged with any resolved runtime ids.
     */
    internal suspend fun resolveTestDeviceIds(base: List<String>): List<String> {
        // With test mode off, neither the advertising id nor the app set id is read.
        if (!currentConfig.mediationTestMode) return base
        val resolved = withContext(Dispatchers.IO) {
            // runCatching wraps each lookup separately, so one failure does not lose the other
            // results. For example, the app set lookup timing out gives [adId, null].
            deviceIdLookups.map { lookup -> runCatching { lookup() }.getOrNull() }
        }
        val merged = MediationTestMode.mergeTestDeviceIds(base, resolved)
        if (merged.size > base.size) WildLogger.INSTANCE.log(
            "[Mediation] test mode registered runtime max test_devices=${merged.size}",
            LogLevel.DEBUG,
        )
        return merged
    }

    /**
     * Creates a banner ad adapter from the configured MAX banner ad unit.
     *
     * @return A [MaxBannerAdapter], or null if no banner ad unit is configured.
     */
    override fun createBannerAd(): IWildBannerAd? {
        // A missing config, banner list or id all return null. Only the first banner unit is used,
        // and its isEnabled flag is not checked.
        val maxConfig = this.maxConfig ?: return null
        val adUnit = maxConfig.bannerAdUnits?.firstOrNull() ?: return null
        val adUnitId = adUnit.adUnitId ?: return null
        return MaxBannerAdapter(
            adUnitId = adUnitId,
            activity = activity,
            // Live read (not the build-time snapshot) so a static banner widget created
            // after a mid-session toggle picks up the backend value; flips are warned in
            // onConfigurationChanged, which applies on next session.
            adaptiveBanner = currentConfig.globalBannerPlacementConfig.adaptiveBanner,
            apsController = apsController,
            config = maxConfig,
        )
    }

    /**
     * Creates an interstitial ad adapter for the given ad unit.
     *
     * @param adUnitId The MAX interstitial ad unit identifier.
     * @return A [MaxInterstitialAdapter] configured with the provided ad unit.
     */
    override fun createInterstitialAd(adUnitId: String): IWildFullScreenAd {
        // An unconfigured id still gets an adapter, built on a bare AdUnitConfig.
        // observeExpiredAdReload defaults to true without a MaxConfig, while handleExpiredAdReload
        // defaults to false.
        val maxConfig = this.maxConfig
        val adAdapter = MaxInterstitialAdapter(
            resolveAdUnitConfig(adUnitId, maxConfig?.interstitialAdUnits),
            MaxInterstitialAd(adUnitId, activity),
            activity,
            apsController,
            currentConfig.impressionTriggerConfig,
            MainThreadDelayedRunner.INSTANCE,
            maxConfig?.observeExpiredAdReload ?: true,
            maxConfig?.handleExpiredAdReload == true,
        )
        // The flag is set after construction and recomputed from the current config on every call.
        adAdapter.b2bLoadDisabled = disabledB2bSet().contains(adUnitId)
        return adAdapter
    }

    /**
     * Creates enabled interstitial ad adapters for every configured MAX interstitial unit.
     *
     * @return A list of [MaxInterstitialAdapter] instances, one per enabled ad unit.
     */
    override fun createInterstitialAds(): List<IWildFullScreenAd> {
        // Computed once, so every unit in this list is judged against the same config.
        val b2bDisabled = disabledB2bSet()
        val maxConfig = this.maxConfig
        return maxConfig?.interstitialAdUnits
            ?.filter { it.isEnabled }
            ?.map { adUnit ->
                MaxInterstitialAdapter(
                    adUnit,
                    MaxInterstitialAd(adUnit.adUnitId, activity),
                    activity,
                    apsController,
                    currentConfig.impressionTriggerConfig,
                    MainThreadDelayedRunner.INSTANCE,
                    maxConfig?.observeExpiredAdReload ?: true,
                    maxConfig?.handleExpiredAdReload == true,
                ).also { it.b2bLoadDisabled = b2bDisabled.contains(adUnit.adUnitId) }
            }
            ?.toMutableList()
            ?: mutableListOf()
    }

    /**
     * Creates a rewarded ad adapter for the given ad unit.
     *
     * @param adUnitId The MAX rewarded ad unit identifier.
     * @return A [MaxRewardedAdapter] configured with the provided ad unit.
     */
    override fun createRewardedAd(adUnitId: String): IWildFullScreenAd {
        val maxConfig = this.maxConfig
        val adAdapter = MaxRewardedAdapter(
            resolveAdUnitConfig(adUnitId, maxConfig?.rewardedAdUnits),
            MaxRewardedAd.getInstance(adUnitId, activity)!!,
            activity,
            apsController,
            currentConfig.impressionTriggerConfig,
            MainThreadDelayedRunner.INSTANCE,
            maxConfig?.observeExpiredAdReload ?: true,
            maxConfig?.handleExpiredAdReload == true,
        )
        adAdapter.b2bLoadDisabled = disabledB2bSet().contains(adUnitId)
        return adAdapter
    }

    /**
     * Creates enabled rewarded ad adapters for every configured MAX rewarded unit.
     *
     * @return A list of [MaxRewardedAdapter] instances, one per enabled ad unit.
     */
    override fun createRewardedAds(): List<IWildFullScreenAd> {
        val b2bDisabled = disabledB2bSet()
        val maxConfig = this.maxConfig
        return maxConfig?.rewardedAdUnits
            ?.filter { it.isEnabled }
            ?.map { adUnit ->
                MaxRewardedAdapter(
                    adUnit,
                    MaxRewardedAd.getInstance(adUnit.adUnitId, activity)!!,
                    activity,
                    apsController,
                    currentConfig.impressionTriggerConfig,
                    MainThreadDelayedRunner.INSTANCE,
                    maxConfig?.observeExpiredAdReload ?: true,
                    maxConfig?.handleExpiredAdReload == true,
                ).also { it.b2bLoadDisabled = b2bDisabled.contains(adUnit.adUnitId) }
            }
            ?.toMutableList()
            ?: mutableListOf()
    }

    /**
     * Initializes the AppLovin MAX SDK asynchronously through [ReliableExecutor].
     *
     * Fails fast if no [MaxConfig] is present or if the memory monitor reports the process
     * is at its initialization ceiling. On success, reports initialization to [adsAnalytics].
     *
     * @throws AdError.MediationNotInitialized if the current MaxConfig is missing.
     * @throws AdError.MemoryLimitReached if the process is at its initialization ceiling.
     */
    override suspend fun initialize() {
        // Checked before the executor runs, so a missing config is reported to analytics and
        // telemetry once and then thrown, instead of being attempted inside the executor.
        if (this.maxConfig == null) {
            val error = AdError.MediationNotInitialized()
            adsAnalytics.mediationInitializationFail(
                id.toString(), version, System.currentTimeMillis(), error,
            )
            telemetry.reportError(
                TelemetryErrorCode.MAX_CONFIG_MISSING,
                "MaxConfig not found in WildAdsConfig",
            )
            throw error
        }

        // Only these two errors are classified as transient. The memory check runs inside
        // internalInitialize, so it is evaluated again on every attempt.
        ReliableExecutor.execute(
            tag = "Mediation",
            attemptTimeoutMs = 30_000L,
            block = { internalInitialize() },
            predicate = { e, _ ->
                e is AdError.FailedToInitializeMediation || e is AdError.MemoryLimitReached
            },
        )
    }

    /**
     * Applies a new configuration without recreating this adapter.
     *
     * Swaps in the latest [MaxConfig] so that child ad adapters created after this call
     * read the new B2B flags and floor configs. After swapping in, re-applies the runtime
     * settings of the already-initialized SDK: verbose logging, the B2B
     * `disable_b2b_ad_unit_ids` extra parameter, the live settings and do-not-sell. A no-op
     * for the SDK when the adapter has not been initialized yet.
     */
    override fun onConfigurationChanged(newConfig: WildAdsConfig) {
        // The adaptive banner setting is applied at initialization, so a change only takes
        // effect in a fresh session. Warn once instead of silently ignoring the change.
        // Non-adaptive changes are applied live below.
        warnIfAdaptiveBannerChanged(newConfig.globalBannerPlacementConfig)
        // Both fields are replaced before the initialization check, so adapters created later read
        // the new flags even if the SDK has not been initialized yet.
        currentConfig = newConfig
        this.maxConfig = newConfig.maxConfig
        if (!::sdk.isInitialized) return
        sdk.settings.setVerboseLogging(this.maxConfig?.verboseLogging == true)
        // Sets the parameter even when no ids are disabled and the joined value is empty.
        // applyExtraParameters skips that case.
        sdk.settings.setExtraParameter(
            DISABLE_B2B_PARAMETER_KEY,
            getDisabledB2bAdUnitIds(maxConfig, newConfig),
        )
        applyLiveSettings(sdk.settings)
        applyDoNotSell(activity)
    }

    /**
     * Re-propagates the current consent and do-not-sell flag to the already-initialized
     * MAX SDK when only the consent state changed. A no-op while the SDK is not yet
     * initialized — initialization reads the consent on its own.
     */
    override fun onConsentChanged() {
        if (!::sdk.isInitialized) return
        // Consent is read fresh from ConsentManager on every call.
        AppLovinPrivacySettings.setHasUserConsent(ConsentManager.getUserConsent(), activity)
        applyDoNotSell(activity)
    }

    /**
     * Performs the initial configuration and SDK initialization.
     *
     * Sets the user identifier, consent and do-not-sell, extra parameters, live settings,
     * test device IDs and selective-init ad units. Initializes the SDK with a
     * [AppLovinSdk.SdkInitializationListener] and reports start and success to [adsAnalytics].
     *
     * @throws AdError.MemoryLimitReached if the memory monitor reports
     * the process is at its initialization ceiling.
     */
    private suspend fun internalInitialize() {
        if (memoryMonitor.isMemoryLimitInitReached()) {
            AdError.MemoryLimitReached().also {
                adsAnalytics.mediationInitializationFail(id.toString(), version, System.currentTimeMillis(), it)
                throw it
            }
        }

        // The SDK key, test devices and selective ids all come from this single read.
        // applyExtraParameters and applyLiveSettings read the field again, so a concurrent config
        // change can leave them on a newer config.
        val maxConfig = this.maxConfig
        // Configured test devices, plus runtime-resolved ones when mediationTestMode is on.
        // Empty list = no-op.
        val testDeviceIds = resolveTestDeviceIds(maxConfig?.testDeviceAdvertisingIds ?: emptyList())
        // Selective SDK init: distinct configured ad unit ids. Empty = init every network (no-op).
        val selectiveInitAdUnitIds = selectiveInitAdUnitIds(maxConfig)

        // The coroutine resumes only from onSdkInitialized below; nothing in this block resumes it
        // or throws, so it stays suspended until the listener fires or the coroutine is cancelled.
        suspendCancellableCoroutine { continuation ->
            val sdkInitializationConfig = AppLovinSdkInitializationConfiguration.builder(
                maxConfig?.sdkKey ?: "",
                activity,
            ).apply {
                setMediationProvider("max")
                // An empty list is not passed on, which leaves the SDK's defaults in place.
                if (testDeviceIds.isNotEmpty()) setTestDeviceAdvertisingIds(testDeviceIds)
                if (selectiveInitAdUnitIds.isNotEmpty()) {
                    setAdUnitIds(selectiveInitAdUnitIds)
                    WildLogger.INSTANCE.log(
                        "[Mediation] selective init applied ad_units=${selectiveInitAdUnitIds.size}",
                        LogLevel.INFO,
                    )
                }
            }

            // Assigned before initialize is called, so from here on onConfigurationChanged and
            // onConsentChanged push settings to this instance, even if initialization never
            // completes.
            sdk = AppLovinSdk.getInstance(activity)
            // Only ever switches logging on here. onConfigurationChanged sets it both ways.
            if (maxConfig?.verboseLogging == true) sdk.settings.setVerboseLogging(true)

            sdk.settings.setUserIdentifier(platformWrapper.getFirstInstallId())
            // Consent and do-not-sell are applied before sdk.initialize, so the SDK starts with
            // the current privacy state.
            AppLovinPrivacySettings.setHasUserConsent(ConsentManager.getUserConsent(), activity)
            applyDoNotSell(activity)

            adsAnalytics.mediationInitializationStart(id.toString(), version)
            // This start time is taken after the privacy settings are applied. It therefore covers
            // extra parameters, live settings and the SDK's own initialization.
            val startTime = System.currentTimeMillis()

            applyExtraParameters(sdk.settings)

            applyLiveSettings(sdk.settings)

            sdk.initialize(
                sdkInitializationConfig.build(),
                object : AppLovinSdk.SdkInitializationListener {
                    override fun onSdkInitialized(configuration: AppLovinSdkConfiguration) {
                        // If the coroutine was already cancelled, a late callback records no
                        // success and does not resume, so an abandoned attempt is never reported
                        // as successful.
                        if (continuation.isActive) {
                            adsAnalytics.mediationInitializationSuccess(
                                id.toString(),
                                version,
                                startTime,
                                // APS session params (if any), do-not-sell params and
                                // selective-init params, merged into one map.
                                (apsController?.sessionAnalyticsParams.orEmpty())
                                    .plus(doNotSellAnalyticsParams(currentConfig.privacyConfig))
                                    .plus(selectiveInitAnalyticsParams(selectiveInitAdUnitIds)),
                            )
                            // This is the only resume, and it happens only on the success path.
                            continuation.resume(Unit)
                        }
                    }
                },
            )
        }
    }

    /**
     * Forwards the explicit `privacyConfig.doNotSell` flag to MAX
     * (`AppLovinPrivacySettings.setDoNotSell`). When the flag is null the call is skipped
     * entirely and MAX's default is untouched. Called from initialization,
     * [onConfigurationChanged] and [onConsentChanged].
     */
    internal fun applyDoNotSell(context: Context) {
        // A null flag makes no call, so a value set earlier in the session stays in effect. It is
        // not reset.
        val doNotSell = currentConfig.privacyConfig.doNotSell ?: return
        AppLovinPrivacySettings.setDoNotSell(doNotSell, context)
        WildLogger.INSTANCE.log("[Mediation] do_not_sell applied value=$doNotSell", LogLevel.INFO)
    }

    /**
     * Configures extra parameters on the AppLovin SDK settings before initialization.
     *
     * Sets the disabled B2B ad unit IDs (when any), any test-mode filtered networks, and
     * an overridden package name if requested.
     */
    internal fun applyExtraParameters(settings: AppLovinSdkSettings) {
        // Applied before init; re-applied in onConfigurationChanged for config changes
        // that occur after the SDK is already initialized.
        val disabledB2bAdUnitIds = getDisabledB2bAdUnitIds(this@MaxMediationAdapter.maxConfig, currentConfig)
        // Skipped when empty, so initialization never sends an empty value.
        if (disabledB2bAdUnitIds.isNotEmpty()) {
            settings.setExtraParameter(DISABLE_B2B_PARAMETER_KEY, disabledB2bAdUnitIds)
        }

        // Networks are joined with commas and no spaces. A null or empty list sends nothing.
        maxConfig?.filteredAdNetworks?.takeIf { it.isNotEmpty() }?.let { filteredNetworks ->
            settings.setExtraParameter(
                TEST_MODE_NETWORK_PARAMETER_KEY,
                filteredNetworks.joinToString(","),
            )
        }

        // Null or blank values are skipped. The warning is logged on every initialization that
        // applies an override.
        maxConfig?.packageNameOverride?.takeUnless { it.isNullOrBlank() }?.let { packageName ->
            settings.setExtraParameter(PACKAGE_NAME_OVERRIDE_PARAMETER_KEY, packageName)
            WildLogger.INSTANCE.log(
                "[Mediation] reporting an overridden package name to the mediation",
                LogLevel.WARNING,
            )
        }
    }

    /**
     * Applies the settings that take effect on an already-initialized SDK: muted state and
     * failing ad display when "Don't keep activities" is enabled. Used both during
     * initialization and in [onConfigurationChanged] to apply live backend toggles without
     * reinitializing.
     */
    internal fun applyLiveSettings(settings: AppLovinSdkSettings) {
        // Without a MaxConfig, mute and the don't-keep-activities behavior keep whatever the SDK
        // already has.
        maxConfig?.let { cfg ->
            settings.setMuted(cfg.muted)
            settings.setShouldFailAdDisplayIfDontKeepActivitiesIsEnabled(
                cfg.failAdDisplayIfDontKeepActivities,
            )
        }
    }

    companion object {
        const val SELECTIVE_INIT_AD_UNITS_PARAM = "max_selective_init_ad_units"
        const val DISABLE_B2B_PARAMETER_KEY = "disable_b2b_ad_unit_ids"
        const val PACKAGE_NAME_OVERRIDE_PARAMETER_KEY = "package_name_override"
        const val TEST_MODE_NETWORK_PARAMETER_KEY = "test_mode_network"
        const val STOP_RETRIES_PARAMETER_KEY = "disable_auto_retries"
        const val BID_FLOOR_PARAMETER_KEY = "jC7Fp"
        const val BID_CEILING_PARAMETER_KEY = "mCv4b"

        /**
         * The ad unit ids whose B2B load should be disabled: units flagged with
         * `disableMaxB2bLoad`, plus every interstitial or rewarded unit when a bid floor is
         * enabled for that ad type.
         */
        fun disabledB2bAdUnitIdSet(
            maxConfig: MaxConfig?,
            currentConfig: WildAdsConfig,
        ): Set<String> = disabledB2bAdUnitIdSet(
            maxConfig = maxConfig,
            hasInterstitialBidFloor = currentConfig.bidFloorConfigFor(AdType.INTERSTITIAL).enabled,
            hasRewardedBidFloor = currentConfig.bidFloorConfigFor(AdType.REWARDED).enabled,
        )

        fun disabledB2bAdUnitIdSet(
            maxConfig: MaxConfig?,
            hasInterstitialBidFloor: Boolean,
            hasRewardedBidFloor: Boolean,
        ): Set<String> {
            // When the interstitial bid floor is enabled, every interstitial is disabled
            // regardless of its own flag. Rewarded units are handled the same way by the rewarded
            // floor.
            val disabledInterstitials = (maxConfig?.interstitialAdUnits ?: emptyList())
                .filter { hasInterstitialBidFloor || it.disableMaxB2bLoad }
            val disabledRewarded = (maxConfig?.rewardedAdUnits ?: emptyList())
                .filter { hasRewardedBidFloor || it.disableMaxB2bLoad }

            // Rewarded ids come first, and toSet keeps that order while dropping duplicates.
            // Example: interstitials A (no flag) and B (flagged), rewarded R (flagged), rewarded
            // floor only. The result is {R, B}, joined as "R,B".
            return (disabledRewarded + disabledInterstitials)
                .map { it.adUnitId }
                .toSet()
        }

        /**
         * Returns the MAX extra parameter value for the ad unit ids that should be disabled
         * for B2B.
         */
        fun getDisabledB2bAdUnitIds(maxConfig: MaxConfig?, currentConfig: WildAdsConfig): String {
            // Comma-separated with no spaces. No disabled units gives an empty string.
            return disabledB2bAdUnitIdSet(maxConfig, currentConfig)
                .joinToString(",")
        }

        /**
         * Returns the MAX extra parameter value for the ad unit ids that should be disabled
         * for B2B.
         */
        fun getDisabledB2bAdUnitIds(
            maxConfig: MaxConfig?,
            hasInterstitialBidFloor: Boolean,
            hasRewardedBidFloor: Boolean,
        ): String {
            return disabledB2bAdUnitIdSet(maxConfig, hasInterstitialBidFloor, hasRewardedBidFloor)
                .joinToString(",")
        }

        /**
         * Resolves a per-ad-unit [AdUnitConfig] from the configured list, falling back to
         * a bare config when the ad unit id isn't configured.
         */
        fun resolveAdUnitConfig(adUnitId: String, configured: List<AdUnitConfig>?): AdUnitConfig {
            // The first matching entry wins if an id is listed more than once.
            return configured?.firstOrNull { it.adUnitId == adUnitId } ?: AdUnitConfig(adUnitId = adUnitId)
        }

        /**
         * Distinct, non-empty configured ad unit ids: all banner units plus the enabled
         * rewarded and interstitial units. Drives selective SDK init. Returns empty when the
         * flag is off or no MaxConfig — empty means init every network (no-op).
         *
         * @param maxConfig The platform override, or null.
         * @return Distinct ad unit ids to whitelist, or empty for init-all.
         */
        fun selectiveInitAdUnitIds(maxConfig: MaxConfig?): List<String> {
            // Order is banners, then enabled rewarded, then enabled interstitials, with empty ids
            // dropped. Example: banner "b1", rewarded "r1", enabled interstitial "r1" and a
            // disabled one "i2". The result is ["b1", "r1"].
            if (maxConfig == null || !maxConfig.selectiveInitialization) return emptyList()
            return (maxConfig.bannerAdUnits +
                (maxConfig.rewardedAdUnits.filter { it.isEnabled } +
                    maxConfig.interstitialAdUnits.filter { it.isEnabled }))
                .map { it.adUnitId }
                .filter { it.isNotEmpty() }
                .distinct()
        }

        /**
         * Selective-init analytics params: `max_selective_init_ad_units` with the count of
         * applied ad unit ids as a string, only when a non-empty whitelist was applied.
         * The ids themselves stay out of the payload.
         *
         * Mirrors [adsmanager.core.mediation.aps.ApsController.sessionAnalyticsParams] shape
         * (plain Map, empty-map-when-inactive).
         */
        fun selectiveInitAnalyticsParams(selectiveInitAdUnitIds: List<String>): Map<String, String> {
            // Only the count is reported. For example, three ids give "3".
            if (selectiveInitAdUnitIds.isEmpty()) return emptyMap()
            return mapOf(SELECTIVE_INIT_AD_UNITS_PARAM to selectiveInitAdUnitIds.size.toString())
        }
    }
}
