package adsmanager.core.mediation.aps

import adsmanager.core.api.AdType
import adsmanager.core.configuration.ApsConfig
import adsmanager.core.configuration.MediationId
import adsmanager.core.configuration.WildAdsConfig
import adsmanager.core.internal.utils.ConsentManager
import adsmanager.core.telemetry.AdsTelemetry
import adsmanager.core.telemetry.NoOpAdsTelemetry
import adsmanager.core.telemetry.TelemetryErrorCode
import android.content.Context
import java.util.ServiceLoader
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Coordinates Amazon APS pre-bidding for the configured mediation. Bid loading is skipped
 * when APS is disabled, consent is missing, or no binding module is present.
 *
 * Mediation bindings are discovered through [IApsMediationBinding] ServiceLoader entries.
 */
class ApsController(
    private val context: Context,
    private val loaderProvider: () -> IApsBidLoader? = { ApsSupport.INSTANCE.createLoader() },
    // By default every binding registered through ServiceLoader is available.
    private val bindings: List<IApsMediationBinding> =
        ServiceLoader
            .load(IApsMediationBinding::class.java, IApsMediationBinding::class.java.classLoader)
            .toList(),
    private val consent: () -> Boolean = { ConsentManager.getUserConsent() },
    private val telemetry: AdsTelemetry = NoOpAdsTelemetry.INSTANCE,
    private val reportFatal: (Throwable) -> Unit = { t ->
        telemetry.reportError(
            TelemetryErrorCode.APS_INIT_FAILED,
            t.message ?: "APS initialization failed",
            t,
        )
    },
) {
    private val initialized = AtomicBoolean(false)

    @Volatile
    private var config: ApsConfig? = null

    @Volatile
    private var loader: IApsBidLoader? = null

    @Volatile
    private var binding: IApsMediationBinding? = null

    /**
     * Analytics parameters describing the APS session state (disabled, consent denied,
     * binding or module missing, initialized or failed), set by [initialize].
     */
    @Volatile
    var sessionAnalyticsParams: Map<String, String> = emptyMap()
        private set

    /** Returns the loader only while APS is enabled and consented. */
    private fun activeLoader(): IApsBidLoader? {
        if (!consent()) return null
        val c = config
        if (c == null || !c.enabled) return null
        return loader
    }

    /**
     * Stores config and the mediation binding. When APS is disabled, consent is denied or no
     * binding module is present, the controller stays inert. The loader is initialized at most
     * once; a failure is reported and leaves the controller without a loader.
     */
    fun initialize(
        config: WildAdsConfig,
        mediation: MediationId,
    ) {
        // A missing APS section returns before anything is stored, so the previous config and
        // session params stay in place.
        val c = config.apsConfig ?: return
        this.config = c
        if (!c.enabled) {
            sessionAnalyticsParams = ApsSessionStateKt.sessionAnalyticsParams(c, ApsSessionState.DISABLED)
            return
        }
        if (!consent()) {
            sessionAnalyticsParams = ApsSessionStateKt.sessionAnalyticsParams(c, ApsSessionState.CONSENT_DENIED)
            return
        }
        // With duplicate bindings for one mediation, the first in list order wins.
        val found = bindings.firstOrNull { it.mediation == mediation }
        if (found == null) {
            sessionAnalyticsParams = ApsSessionStateKt.sessionAnalyticsParams(c, ApsSessionState.BINDING_MISSING)
            return
        }
        binding = found
        // Only the first call that reaches this point creates the loader. Calls that returned
        // earlier (disabled, no consent, no binding) leave the flag unset, so a later call can
        // still initialize. The flag is never reset, so a failed init is not retried.
        if (!initialized.compareAndSet(false, true)) return
        try {
            loader = loaderProvider()?.also { it.initialize(context, c) }
            sessionAnalyticsParams =
                ApsSessionStateKt.sessionAnalyticsParams(
                    c,
                    if (loader != null) ApsSessionState.INITIALIZED else ApsSessionState.MODULE_MISSING,
                )
        } catch (t: Throwable) {
            reportFatal(t)
            // A throw inside initialize skips the assignment above; clearing it here guarantees
            // preBid sees no loader.
            loader = null
            sessionAnalyticsParams = ApsSessionStateKt.sessionAnalyticsParams(c, ApsSessionState.INIT_FAILED)
        }
    }

    /**
     * Rebinds configuration; keeps any existing APS loader.
     */
    fun onConfigurationChanged(config: WildAdsConfig) {
        // Only the config is swapped. Enabling APS here without a prior successful initialize
        // still leaves no loader.
        config.apsConfig?.let { this.config = it }
    }

    /**
     * Pre-bids only when APS is enabled + consented and a binding module with an APS network
     * is present. Otherwise completes with (null, NOT_ATTEMPTED), or (null, null) when APS is
     * disabled, without calling the loader.
     *
     * [leader] selects the leaderboard slot for banners when one is configured.
     */
    fun preBid(
        adType: AdType,
        leader: Boolean = false,
        deliverOnCallbackThread: ((() -> Unit) -> Unit) = ApsBidRunner.DeliverOnCallbackThread,
        callback: (ApsBid?, ApsBidOutcome?) -> Unit,
    ) {
        // The loader is read once so the whole request uses one instance even if state changes
        // concurrently.
        val snapshot = activeLoader()
        val slot = slotFor(adType, leader)
        val network = binding?.apsNetwork
        if (snapshot == null || slot == null || network == null) {
            // Consent is read live at every [preBid], so a denial revoked after init still
            // reports a cause instead of a silent null.
            val cause = if (!isEnabled()) null else ApsBidOutcome.NOT_ATTEMPTED
            callback(null, cause)
            return
        }
        val request =
            ApsBidRequest(
                adType = adType,
                slotUuid = slot.uuid,
                width = slot.width,
                height = slot.height,
                isVideo = slot.isVideo,
                network = network,
            )
        ApsBidRunner.run(
            apsBidLoader = snapshot,
            request = request,
            deliverToCallbackThread = deliverOnCallbackThread,
        ) { bid, outcome ->
            callback(bid, outcome)
        }
    }

    /**
     * Resolves the APS slot for the given ad type. Banners use
     * [BANNER_WIDTH]×[BANNER_HEIGHT], or [LEADERBOARD_WIDTH]×[LEADERBOARD_HEIGHT] when [leader]
     * is set and [ApsConfig.leaderSlotUuid] is not blank. Interstitials follow
     * [ApsConfig.interstitialIsVideo]; rewarded ads are video slots.
     */
    fun slotFor(adType: AdType, leader: Boolean = false): ApsSlot? {
        val c = config ?: return null
        return when (adType) {
            AdType.BANNER -> {
                // A blank leader UUID falls back to the banner slot. For example, leader = true
                // with leaderSlotUuid "  " gives a 320×50 slot.
                val leaderUuid = c.leaderSlotUuid?.takeIf { s -> !s.isNullOrBlank() }
                if (leader && leaderUuid != null) {
                    toSlot(leaderUuid, LEADERBOARD_WIDTH, LEADERBOARD_HEIGHT, isVideo = false)
                } else {
                    toSlot(c.bannerSlotUuid, BANNER_WIDTH, BANNER_HEIGHT, isVideo = false)
                }
            }
            AdType.INTERSTITIAL ->
                if (c.interstitialIsVideo) {
                    toSlot(c.interstitialSlotUuid, VIDEO_WIDTH, VIDEO_HEIGHT, isVideo = true)
                } else {
                    // A non-video interstitial slot carries width and height 0.
                    toSlot(c.interstitialSlotUuid, 0, 0, isVideo = false)
                }
            AdType.REWARDED -> toSlot(c.rewardedSlotUuid, VIDEO_WIDTH, VIDEO_HEIGHT, isVideo = true)
        }
    }

    private fun toSlot(uuid: String?, width: Int, height: Int, isVideo: Boolean): ApsSlot? {
        // A null or blank UUID gives no slot, which preBid reports as NOT_ATTEMPTED.
        val u = uuid?.takeIf { it.isNotBlank() } ?: return null
        return ApsSlot(uuid = u, width = width, height = height, isVideo = isVideo)
    }

    /** True when [config] is present and enabled. */
    fun isEnabled(): Boolean = config?.enabled == true

    private companion object {
        const val BANNER_WIDTH = 320
        const val BANNER_HEIGHT = 50
        const val LEADERBOARD_WIDTH = 728
        const val LEADERBOARD_HEIGHT = 90
        const val VIDEO_WIDTH = 320
        const val VIDEO_HEIGHT = 480
    }
}
