package adsmanager.core.configuration

import adsmanager.core.api.AdType
import adsmanager.core.api.LogLevel
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Root ads configuration, deserialized from JSON.
 */
@Serializable
data class WildAdsConfig(
    val mediation: MediationId,
    val logLevel: LogLevel = LogLevel.ERROR,

    val cacheConfig: CacheConfig? = null,

    val trackSingularRevenue: Boolean = true,
    val trackFirebaseAnalytics: Boolean = true,
    val viewInterruptEnabled: Boolean = true,

    val analyticsBlacklist: List<String> = emptyList(),
    val analyticsLibSuffixList: List<String> = emptyList(),
    val memoryConfig: MemoryConfig = MemoryConfig(false),

    // Bid floor - Global
    val bidFloorConfig: BidFloorConfig = BidFloorConfig(false),
    val telemetryConfig: TelemetryConfig = TelemetryConfig(),
    val initConfig: InitConfig = InitConfig(),

    // Bid floor - Specific
    val interstitialBidFloorConfig: BidFloorConfig? = null,
    val rewardedBidFloorConfig: BidFloorConfig? = null,

    val bidCeilingConfig: BidCeilingConfig = BidCeilingConfig(),

    val ecpmMultiplierConfig : EcpmMultiplierConfig? = null,

    val apsConfig: ApsConfig? = null,

    // Impression trigger
    val impressionTriggerConfig: ImpressionTriggerConfig = ImpressionTriggerConfig(),

    // User privacy
    val privacyConfig: PrivacyConfig = PrivacyConfig(),

    val levelPlayConfig: LevelPlayConfig? = null,
    val maxConfig: MaxConfig? = null,
    val x3mConfig: X3MConfig? = null,

    val testMediationConfig: WildMediationConfig? = null,

    // Global placement configs
    val globalInterstitialPlacementConfig: InterstitialPlacementConfig = InterstitialPlacementConfig(),
    val globalRewardedPlacementConfig: RewardedPlacementConfig = RewardedPlacementConfig(),
    val globalBannerPlacementConfig: BannerPlacementConfig = BannerPlacementConfig(),

    // Configs for specific placements
    val interstitialPlacementConfigs: Map<String, NullableInterstitialPlacementConfig> = emptyMap(),
    val rewardedPlacementConfigs: Map<String, NullableRewardedPlacementConfig> = emptyMap(),
    val bannerPlacementConfigs: Map<String, NullableBannerPlacementConfig> = emptyMap(),

    /**
     * Strategies that shouldn't use the specified ad networks
     * */
    val adNetworksBlockedFromStrategies: Map<String, List<String>> = emptyMap(),

    /**
     * Not serialized; only set in code.
     */
    @Transient
    val mediationTestMode: Boolean = false
) {

    // Every other field keeps its declared default. The debug flag only changes the log level, and
    // mediation is fixed to LEVEL_PLAY.
    internal constructor(debug: Boolean = false) : this(
        mediation = MediationId.LEVEL_PLAY,
        logLevel = if (debug) LogLevel.DEBUG else LogLevel.ERROR,
    )

    // Interstitial and rewarded use their own floor config when set and otherwise the global
    // bidFloorConfig. Banner always gets the global one, because no banner-specific floor field
    // exists.
    fun bidFloorConfigFor(type: AdType) = when (type) {
        AdType.INTERSTITIAL -> interstitialBidFloorConfig
        AdType.REWARDED -> rewardedBidFloorConfig
        AdType.BANNER -> null
    } ?: bidFloorConfig

    /**
     * Returns the effective cache config, falling back to defaults if not configured.
     */
    fun effectiveCacheConfig(): CacheConfig {
        // When cacheConfig is null, each call builds a new default CacheConfig.
        return cacheConfig ?: CacheConfig()
    }

    /**
     * Gets the full screen placement config for the given placement key and ad type.
     * If no specific override exists for the placement, returns the global default.
     *
     * @param type Interstitial or Rewarded
     * @return The config for the specified placement, or global default if not found
     */
    internal fun getFullscreenSpecificConfig(placement: String, type: AdType): IFullScreenPlacementConfig {
        when(type) {
            AdType.INTERSTITIAL -> {
                // An unknown placement key returns the shared global config instance, not a copy.
                // The nullable override is resolved against the global config passed as its base.
                return interstitialPlacementConfigs[placement]?.toConfig(globalInterstitialPlacementConfig)
                    ?: globalInterstitialPlacementConfig
            }
            else -> {
                // This branch handles every type other than INTERSTITIAL, so BANNER falls through
                // here too and receives rewarded placement configs.
                return rewardedPlacementConfigs[placement]?.toConfig(globalRewardedPlacementConfig)
                    ?: globalRewardedPlacementConfig
            }
        }
    }

    /**
     * Gets the full screen placement configs for the given ad type.
     * If no specific config exists for a placement, returns the global default.
     *
     * @param type Interstitial or Rewarded
     * @return The configs for all supported placements keys
     */
    internal fun getFullscreenSpecificConfigs(type: AdType): Map<String, IFullScreenPlacementConfig> {
        return when(type) {
            AdType.INTERSTITIAL -> {
                // The result only has keys that appear in the override map. Placements with no
                // entry are absent and are not filled with the global default, so callers must
                // fall back to the global config themselves.
                interstitialPlacementConfigs.mapValues { (_, placementConfig) ->
                    placementConfig.toConfig(globalInterstitialPlacementConfig)
                }
            }
            else -> {
                // Every type other than INTERSTITIAL reads the rewarded map, BANNER included.
                rewardedPlacementConfigs.mapValues { (_, placementConfig) ->
                    placementConfig.toConfig(globalRewardedPlacementConfig)
                }
            }
        }
    }

    /**
     * Gets the banner placement config for the given placement key.
     * If no specific override exists for the placement, returns the global default.
     *
     * @param placement The placement key
     * @return The config for the specified placement, or global default if not found
     */
    internal fun getSpecificBannerConfig(placement: String): IBannerPlacementConfig {
        return bannerPlacementConfigs[placement]?.toConfig(globalBannerPlacementConfig)
            ?: globalBannerPlacementConfig
    }

    /**
     * Returns the banner placement configs.
     * If no specific config exists for a placement, returns the global default.
     *
     * @return The configs for all supported placements keys
     */
    fun getSpecificBannerConfigs(): Map<String, BannerPlacementConfig> {
        // Like the fullscreen variant, only placements with an explicit override appear in the
        // map.
        return bannerPlacementConfigs.mapValues { (_, placementConfig) ->
            placementConfig.toConfig(globalBannerPlacementConfig)
        }
    }

    /**
     * Returns the list of ad types that have a specific bid floor configuration.
     * e.g. if an interstitial bid floor config is provided by the user,
     *      this will include [AdType.INTERSTITIAL].
     */
    fun overriddenBidFloorAdTypes(): List<AdType> {
        // Results follow AdType.entries declaration order. BANNER is never listed, which matches
        // bidFloorConfigFor ignoring any banner override.
        return AdType.entries
            .filter { adType ->
                when(adType) {
                    AdType.INTERSTITIAL -> interstitialBidFloorConfig != null
                    AdType.REWARDED -> rewardedBidFloorConfig != null
                    AdType.BANNER -> false
                }
            }
    }
}
