/*
 * Coordinates the ads SDK. Two constructors either build or accept the analytics reporter,
 * placement manager, configuration controller, mediation controller and telemetry, and commonInit
 * hands one shared metadata object to them and registers for lifecycle events. An initialize call
 * claims the work through beginInitialize, then runInitialize validates the player id, resolves a
 * config through AdsConfigController and applies it. Mediation then starts at once or later
 * through initializeMediation, serialized by a mutex so it succeeds only once. Interstitial and
 * rewarded shows pass through showFullScreenAd, which can wait for readiness and then applies
 * placement and delegate checks before mediation shows the ad on the UI scope.
 */
package adsmanager.core

import adsmanager.core.analytics.AdOpportunityParams
import adsmanager.core.analytics.AnalyticsReporter
import adsmanager.core.analytics.BannerViewOpportunity
import adsmanager.core.analytics.IAnalyticsReporter
import adsmanager.core.analytics.NoFillReason
import adsmanager.core.analytics.SdkInitFailureReason
import adsmanager.core.api.AdError
import adsmanager.core.api.AdOpportunityData
import adsmanager.core.api.AdType
import adsmanager.core.api.BannerAdSize
import adsmanager.core.api.BannerAutoPosition
import adsmanager.core.api.BannerPositions
import adsmanager.core.api.CustomAdImpression
import adsmanager.core.api.IAdsDelegate
import adsmanager.core.api.IPlatformWrapper
import adsmanager.core.api.IWildAdsMetadata
import adsmanager.core.api.IWildlifeAdsManager
import adsmanager.core.api.LogLevel
import adsmanager.core.api.PlacementState
import adsmanager.core.api.PlatformWrapperBuilder
import adsmanager.core.api.WildAdsMetadata
import adsmanager.core.configuration.AdsConfigController
import adsmanager.core.configuration.ConfigurationManager
import adsmanager.core.configuration.IConfigurationManager
import adsmanager.core.configuration.MediationId
import adsmanager.core.configuration.MediationTestMode
import adsmanager.core.configuration.WildAdsConfig
import adsmanager.core.debug.DebugPreferences
import adsmanager.core.debug.DebugUiLauncher
import adsmanager.core.debug.LoadMonitorPanel
import adsmanager.core.internal.BidFloorCalculator
import adsmanager.core.internal.EcpmMultiplierCalculator
import adsmanager.core.internal.IBidFloorCalculator
import adsmanager.core.internal.IEcpmMultiplierCalculator
import adsmanager.core.internal.IMemoryMonitor
import adsmanager.core.internal.IPlacementManager
import adsmanager.core.internal.MemoryMonitor
import adsmanager.core.internal.PersistentViewInterruptTracker
import adsmanager.core.internal.PlacementManager
import adsmanager.core.internal.SharedPreferencesEcpmUserFloorStore
import adsmanager.core.internal.SharedPreferencesInterruptedViewStore
import adsmanager.core.internal.SharedPreferencesLastSessionEcpmStore
import adsmanager.core.internal.utils.ConsentManager
import adsmanager.core.internal.utils.DateChecker
import adsmanager.core.mediation.CurrentActivityTracker
import adsmanager.core.mediation.IMediationController
import adsmanager.core.mediation.MediationController
import adsmanager.core.mediation.WildAdInfo
import adsmanager.core.telemetry.AdsTelemetryController
import adsmanager.core.telemetry.NoOpAdsTelemetryController
import adsmanager.core.telemetry.OtlpAdsTelemetry
import adsmanager.core.telemetry.TelemetryErrorCode
import adsmanager.core.telemetry.TelemetryIdentity
import adsmanager.core.telemetry.TelemetrySpool
import adsmanager.core.utils.DeviceFormFactor
import adsmanager.core.utils.WildLogger

import android.app.Activity

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

import java.util.ServiceLoader
import java.util.UUID

/**
 * Entry point of the ads SDK: wires analytics, placements, configuration and
 * mediation together and drives them from the app lifecycle.
 */
class WildlifeAdsManager : IWildlifeAdsManager,
    DefaultLifecycleObserver {
    /**
     * Lifecycle this manager observes. The public constructor uses ProcessLifecycleOwner, so
     * onStart and onStop follow the whole app moving to foreground or background rather than one
     * activity.
     */
    val lifecycleOwner: LifecycleOwner

    /**
     * Assigned in commonInit, which both constructors call last. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var configController: AdsConfigController

    // Analytics label of the mediation stack, logged once mediation is up.
    private var analyticsStackName: String = "UNKNOWN"

    /**
     * Passed to analytics, placements and mediation in the public constructor, and given each
     * applied config in applyConfigToLightweightComponents.
     */
    internal val memoryMonitor: IMemoryMonitor

    /**
     * Created on first access. In the public constructor that happens while MediationController is
     * built. With the internal constructor it happens only when getForegroundActivity runs. Its
     * callback records app background analytics once the SDK is initialized.
     */
    private val currentActivityTracker by lazy { createCurrentActivityTracker() }

    /**
     * Context for the SharedPreferences stores and the spool directory. getForegroundActivity
     * falls back to it while it is neither finishing nor destroyed.
     */
    private val activity: Activity
    /**
     * Runs lifecycle observer registration, the readiness wait loop, delegate display checks,
     * full-screen shows and mediation config changes. In the public constructor it uses the main
     * dispatcher with a SupervisorJob, so a failing child does not cancel its siblings.
     */
    private val uiScope: CoroutineScope
    /**
     * Runs initialize and initializeMediation off the main thread. Telemetry and the config
     * controller also use it.
     */
    private val asyncScope: CoroutineScope
    /**
     * True from a successful beginInitialize until the finally block of runInitialize. Its
     * compareAndSet lets only one concurrent initialize proceed, and initializeMediationSuspend
     * suspends on it until it turns false.
     */
    internal val isInitializing = MutableStateFlow(false)
    /**
     * Set by every initialize call, including refused ones. This lets initializeMediation tell
     * "never called" apart from "finished without a config".
     */
    @Volatile
    private var initializeCalled = false
    /**
     * Makes concurrent startMediationNow calls take turns, so mediation.initialize never runs
     * twice at once.
     */
    private val mediationStartMutex = Mutex()

    /**
     * The config in effect, with forced test mode already applied. It stays null until
     * runInitialize resolves one, and is replaced by applyConfigInPlace. It is written from the
     * async scope and read from caller threads.
     */
    @Volatile
    var adsConfig: WildAdsConfig? = null
        /**
         * Only runInitialize and applyConfigInPlace write it.
         */
        private set
    /**
     * Receives every analytics event. In the public constructor it is an AnalyticsReporter whose
     * telemetry field is set after the telemetry controller has been built from it.
     */
    private val adsAnalytics: IAnalyticsReporter
    /**
     * Gets each applied config and feeds bid floors to mediation.
     */
    internal val bidFloorCalculator: IBidFloorCalculator
    internal val ecpmMultiplierCalculator: IEcpmMultiplierCalculator
    /**
     * Starts as a fresh WildAdsMetadata, and commonInit passes this same instance to analytics,
     * placements, config and mediation. setMetadata swaps this field and re-registers the
     * paying-user hook on the new instance.
     */
    private var metadata: IWildAdsMetadata = WildAdsMetadata()
    /**
     * Stays null until runInitialize has accepted the player id. While it is null,
     * startMediationNow passes null to mediation and shows skip the delegate's display check.
     */
    private var adsDelegate: IAdsDelegate? = null
    /**
     * Decides whether a placement or the banner may show, and counts impressions on close.
     */
    internal val placementManager: IPlacementManager
    /**
     * A no-op until replaced. The public constructor installs OtlpAdsTelemetry; the internal
     * constructor leaves the no-op in place.
     */
    internal var telemetry: AdsTelemetryController = NoOpAdsTelemetryController.INSTANCE
    // Forced test mode, resolved at the start of initialization.
    @Volatile
    private var mediationTestMode: Boolean = false
    /**
     * Wall-clock milliseconds taken in runInitialize, used for failure reports and the success
     * duration. It stays 0 until an initialization starts.
     */
    @Volatile
    private var initializationStartTimestamp: Long = 0L
    /**
     * Set to true only after mediation.initialize returns without throwing, and no shown code sets
     * it back to false. Lifecycle hooks, fill checks and config refreshes test it.
     */
    @Volatile
    internal var initialized: Boolean = false
        private set
    /**
     * Target of every ad load, show, banner and readiness call.
     */
    internal val mediation: IMediationController

    /** Session identity cached at [initialize]; re-stamps crash keys on player switch. */
    private var sessionIdentity: TelemetryIdentity? = null
    /**
     * Guards sessionIdentity and crash-key stamping, so runInitialize and updatePlayerId cannot
     * interleave their player-key writes.
     */
    private val crashKeysLock = Any()

    // Looks up the optional debug UI through the ServiceLoader.
    internal var debugUiLauncherProvider: () -> DebugUiLauncher? = {
        ServiceLoader.load(DebugUiLauncher::class.java, DebugUiLauncher::class.java.classLoader)
            .firstOrNull()
    }

    // Injected collaborators.
    internal constructor(
        activity: Activity,
        memoryMonitor: IMemoryMonitor,
        placementManager: IPlacementManager,
        configurationManager: IConfigurationManager,
        adsAnalytics: IAnalyticsReporter,
        bidFloorCalculator: IBidFloorCalculator,
        ecpmMultiplierCalculator: IEcpmMultiplierCalculator = EcpmMultiplierCalculator(),
        uiScope: CoroutineScope,
        asyncScope: CoroutineScope,
        lifecycleOwner: LifecycleOwner,
        mediationController: IMediationController,
    ) {
        // Every val is assigned before commonInit, which reads adsAnalytics, placementManager,
        // mediation, asyncScope and uiScope.
        this.activity = activity
        this.memoryMonitor = memoryMonitor
        this.placementManager = placementManager
        this.adsAnalytics = adsAnalytics
        this.bidFloorCalculator = bidFloorCalculator
        this.ecpmMultiplierCalculator = ecpmMultiplierCalculator
        this.uiScope = uiScope
        this.asyncScope = asyncScope
        this.lifecycleOwner = lifecycleOwner
        this.mediation = mediationController

        // Must come last, because it wires the fields assigned above.
        commonInit(configurationManager)
    }

    // Builds the real collaborators.
    constructor(activity: Activity) {
        // The platform wrapper is created once for this manager's lifetime.
        val wrapper: IPlatformWrapper =
            PlatformWrapperBuilder.build(activity)
        // Taken from the wrapper before anything else. It is used only in the success log of
        // startMediationNow.
        analyticsStackName = PlatformWrapperBuilder.analyticsStackName(wrapper)
        this.activity = activity
        this.memoryMonitor = MemoryMonitor(activity)
        // Main-thread scope. The SupervisorJob keeps one failed launch from cancelling the others.
        this.uiScope = CoroutineScope(
            SupervisorJob() +
                Dispatchers.Main,
        )
        // Background scope on the Default dispatcher for initialization and telemetry work.
        this.asyncScope = CoroutineScope(
            SupervisorJob() + Dispatchers.Default,
        )
        // The process-wide owner, so this manager sees app foreground and background transitions.
        this.lifecycleOwner = ProcessLifecycleOwner.get()

        // Analytics with a SharedPreferences-backed tracker for interrupted views and the device
        // form factor label.
        adsAnalytics =
            AnalyticsReporter(
                analyticsWrapper = wrapper,
                memoryMonitor = memoryMonitor,
                interruptedViewTracker =
                    PersistentViewInterruptTracker(
                        SharedPreferencesInterruptedViewStore(activity),
                    ),
                deviceFormFactor = DeviceFormFactor.label(activity),
            )

        // Bid floors persist across sessions through the user-floor and last-session eCPM
        // SharedPreferences stores.
        this.bidFloorCalculator =
            BidFloorCalculator(
                SharedPreferencesEcpmUserFloorStore(activity),
                SharedPreferencesLastSessionEcpmStore(activity), null, 4, null,
            )
        this.ecpmMultiplierCalculator = EcpmMultiplierCalculator()

        // Placement rules share the memory monitor and the platform wrapper.
        placementManager =
            PlacementManager(
                context = activity,
                memoryMonitor = memoryMonitor,
                platformWrapper = wrapper,
            )

        // Built after analytics because it reports through it. Its spool lives under filesDir, is
        // capped at TelemetrySpool.MAX_BYTES and uses the async scope.
        telemetry =
            OtlpAdsTelemetry(
                analytics = adsAnalytics,
                spool = TelemetrySpool(activity.filesDir, TelemetrySpool.MAX_BYTES),
                scope = asyncScope,
            )
        (adsAnalytics as AnalyticsReporter).telemetry = telemetry
        // The configuration manager goes through SdkSubsystems.INSTANCE.wrap before the config
        // controller receives it.
        val configurationManager =
            SdkSubsystems.INSTANCE.wrap(
                ConfigurationManager(
                    context = activity,
                    platformWrapper = wrapper,
                    telemetry = telemetry,
                ),
            )

        // Built last because it needs analytics, both calculators, telemetry and the placement
        // manager. bannerGate asks the placement manager about "global-banner" on every call
        // instead of caching a result.
        mediation =
            SdkSubsystems.INSTANCE.wrap(
                MediationController(
                    platformWrapper = wrapper,
                    adsAnalytics = adsAnalytics,
                    activity = activity,
                    memoryMonitor = memoryMonitor,
                    bidFloorCalculator = bidFloorCalculator,
                    ecpmMultiplierCalculator = ecpmMultiplierCalculator,
                    bannerGate = { placementManager.canShowBanner("global-banner") },
                    telemetry = telemetry,
                    uiScope = uiScope,
                    asyncScope = asyncScope,
                    lifecycleOwner = lifecycleOwner,
                    currentActivityTracker = currentActivityTracker,
                ),
            )

        // Finishes wiring with the wrapped configuration manager.
        commonInit(configurationManager)
    }

    // Shared init logic used by both constructors
    private fun commonInit(configurationManager: IConfigurationManager) {
        // The controller resolves configs on the async scope and reports config events to
        // analytics.
        configController =
            AdsConfigController(
                configurationManager = configurationManager,
                adsAnalytics = adsAnalytics,
                asyncScope = asyncScope,
            )
        // A recovered config replaces the running one only when it differs.
        configController.onConfigRecovered = { config ->
            val recovered = MediationTestMode.apply(config, mediationTestMode)
            if (recovered != adsConfig) {
                // applyConfigInPlace can still refuse the recovered config if it changes the
                // mediation or its key. A recovered config equal to the running one after test
                // mode is ignored.
                applyConfigInPlace(recovered)
            }
        }
        // Share the same metadata instance with every component that reads it.
        adsAnalytics.setMetadata(metadata)
        // Analytics, placements, config controller and mediation are all given the same metadata
        // object.
        placementManager.setMetadata(metadata)
        configController.setMetadata(metadata)
        mediation.setMetadata(metadata)
        // Rewires the banner to react when the paying-user flag changes.
        wireMetadataHook(metadata)
        // Both singletons need the activity before use. setUserConsent depends on ConsentManager.
        DateChecker.initialize(activity)
        ConsentManager.initialize(activity)

        // Registration is posted to the main scope, so it happens after the constructor returns.
        // When the process is already started, the lifecycle brings the new observer up to date
        // with onCreate and onStart. Because initialized is still false then, that onStart only
        // notifies telemetry.
        uiScope.launch {
            // Lifecycle observers are registered on the main thread.
            lifecycleOwner.lifecycle.addObserver(this@WildlifeAdsManager)
        }
    }

    /**
     * Lets debug tooling reach the same foreground activity that showDebugView uses.
     */
    fun currentDebugActivity(): Activity? = getForegroundActivity()

    /** Opens the debug console when the debug UI is on the classpath. */
    override fun showDebugView() {
        // Each call performs a fresh ServiceLoader lookup.
        val launcher = debugUiLauncherProvider()
        val foregroundActivity = getForegroundActivity()
        // The console opens only with both a launcher and a live activity. Otherwise the log names
        // whichever one is missing.
        if (launcher != null && foregroundActivity != null) {
            launcher.show(foregroundActivity, this)
        } else if (launcher == null) {
            WildLogger.INSTANCE.log(
                "[Debug] debug UI not present in this build, add the debug artifact to debug builds",
                LogLevel.INFO,
            )
        } else {
            WildLogger.INSTANCE.log("[Debug] no activity on screen to open the debug console on", LogLevel.WARNING)
        }
    }

    /**
     * Returns at once. A refused call runs onComplete on the caller's thread; otherwise onComplete
     * runs on the async scope after runInitialize has finished. asyncInitialize decides whether
     * mediation starts immediately, and the two retry-delay values become the config timeouts
     * passed to resolveInitialConfig.
     */
    override fun initialize(
        gameId: String,
        sdkEnvironment: String,
        playerId: String,
        activity: Activity,
        callback: IAdsDelegate?,
        asyncInitialize: Boolean,
        initialRetryDelayMs: Long,
        maxRetryDelayMs: Long,
        configInput: WildAdsConfig?,
        isForcedTestMode: Boolean,
        onComplete: () -> Unit,
    ) {
        // Refused while a run is in progress or after mediation succeeded. The callback still
        // fires so callers are not left waiting.
        if (!beginInitialize()) {
            onComplete()
            return
        }
        asyncScope.launch {
            runInitialize(
                gameId = gameId,
                sdkEnvironment = sdkEnvironment,
                playerId = playerId,
                activity = activity,
                delegate = callback,
                configInputDto = configInput,
                recoverConfigInputDto = null,
                initializeImmediately = asyncInitialize,
                initialRetryDelayMs = initialRetryDelayMs,
                maxRetryDelayMs = maxRetryDelayMs,
                isForcedTestMode = isForcedTestMode,
            )
            // Runs whether initialization succeeded, failed or deferred mediation.
            onComplete()
        }
    }

    /**
     * Suspending variant that returns once runInitialize ends. A refused call returns silently. By
     * default it supplies no config and starts mediation immediately.
     */
    suspend fun initialize(
        gameId: String,
        sdkEnvironment: String,
        playerId: String,
        activity: Activity,
        delegate: IAdsDelegate?,
        configInputDto: WildAdsConfig? = null,
        recoverConfigInputDto: WildAdsConfig? = null,
        initializeImmediately: Boolean = true,
        initialRetryDelayMs: Long = 0L,
        maxRetryDelayMs: Long = 0L,
        isForcedTestMode: Boolean = false,
    ) {
        // Same claim as the callback variant, so the two entry points cannot run together.
        if (!beginInitialize()) return
        runInitialize(
            gameId,
            sdkEnvironment,
            playerId,
            activity,
            delegate,
            configInputDto,
            recoverConfigInputDto,
            initializeImmediately,
            initialRetryDelayMs,
            maxRetryDelayMs,
            isForcedTestMode,
        )
    }

    /**
     * Fire-and-forget wrapper. Every path inside initializeMediationSuspend calls onComplete.
     */
    override fun initializeMediation(onComplete: () -> Unit) {
        asyncScope.launch {
            initializeMediationSuspend(onComplete)
        }
    }

    // Claims the initialization; false when already initialized or in progress.
    private fun beginInitialize(): Boolean {
        // Set before the checks, so a refused call still counts as "initialize was called".
        initializeCalled = true
        // After mediation has started, any further initialize is refused.
        if (isInitialized()) return false
        // Only one caller can move the flag from false to true. If two threads race, the second
        // compareAndSet sees true and returns false. A failed run resets the flag in
        // runInitialize's finally, so initialize may be tried again.
        return isInitializing.compareAndSet(false, true)
    }

    /**
     * Defers mediation start until a resolved config exists. It also covers initialize having been
     * called with immediate start disabled.
     */
    internal suspend fun initializeMediationSuspend(onComplete: () -> Unit = {}) {
        // Without any initialize call there will never be a config to wait for.
        if (!initializeCalled) {
            WildLogger.INSTANCE.log(
                "[Init] initializeMediation called before initialize; ignoring",
                LogLevel.WARNING,
            )
            onComplete()
            return
        }
        // Wait until a running initialization has finished.
        isInitializing.first { it.not() }
        // Null when the player id was rejected or config resolution failed.
        if (adsConfig == null) {
            WildLogger.INSTANCE.log(
                "[Init] initializeMediation with no config; initialize did not resolve one",
                LogLevel.WARNING,
            )
            onComplete()
            return
        }
        // A no-op when mediation is already initialized.
        startMediationNow()
        onComplete()
    }

    /**
     * Runs the whole initialization. Its finally clears isInitializing, which both initialize
     * overloads set through beginInitialize before calling it.
     */
    suspend fun runInitialize(
        gameId: String,
        sdkEnvironment: String,
        playerId: String,
        activity: Activity,
        delegate: IAdsDelegate?,
        configInputDto: WildAdsConfig?,
        recoverConfigInputDto: WildAdsConfig?,
        initializeImmediately: Boolean,
        initialRetryDelayMs: Long,
        maxRetryDelayMs: Long,
        isForcedTestMode: Boolean,
    ) {
        // Forced test mode comes from the parameter or, when the debug UI is present,
        // from the persisted debug preference.
        mediationTestMode = isForcedTestMode ||
            debugUiLauncherProvider() != null && DebugPreferences.INSTANCE.isForcedTestMode(activity)
        // The try/finally clears isInitializing on every exit, including the early return and
        // thrown exceptions, so waiting initializeMediation calls resume.
        try {
            // Session identity built from the game id and environment for telemetry and crash
            // keys.
            val identity = TelemetryIdentity(gameId, sdkEnvironment, "android", "1.16.0")
            // Telemetry starts before validation, so an invalid player id can still be reported.
            telemetry.start(identity)
            // First stamping uses the raw playerId argument and is kept under the same lock as
            // updatePlayerId.
            synchronized(crashKeysLock) {
                sessionIdentity = identity
                stampCrashReportKeys(playerId)
            }
            adsAnalytics.initializationStart(initializeImmediately)
            val initStartTimestamp = System.currentTimeMillis()
            initializationStartTimestamp = initStartTimestamp
            // An invalid player id fails the initialization without fetching a config.
            try {
                // UUID.fromString throws IllegalArgumentException for malformed input, which the
                // catch turns into an init failure.
                UUID.fromString(playerId)
            } catch (e: Exception) {
                // Attempt count is 0 because no config fetch was made.
                adsAnalytics.initializationFail(
                    startedAtEpochMs = initStartTimestamp,
                    attemptCount = 0,
                    error = AdError.FailedToInitializeSDK(e.message ?: "invalid playerId"),
                    reason = SdkInitFailureReason.INVALID_PLAYER_ID,
                )
                telemetry.reportError(
                    TelemetryErrorCode.INVALID_PLAYER_ID_INIT,
                    "playerId must be a valid UUID",
                    e,
                )
                // Leaves adsConfig and adsDelegate unset and initialized false, so a later
                // initialize can retry.
                return
            }
            adsDelegate = delegate
            // Use the caller's log level until a config has been resolved.
            configInputDto?.let { WildLogger.INSTANCE.setLogLevel(it.logLevel) }

            // Gives the controller the identifiers it needs before any fetch.
            configController.initialize(gameId, sdkEnvironment, playerId)

            // A supplied config and a fallback config are passed alongside the two timeouts. Each
            // failed fetch attempt reports its attempt number as a separate initialization
            // failure.
            val resolution =
                configController.resolveInitialConfig(
                    playerId = playerId,
                    suppliedConfig = configInputDto,
                    fallbackConfig = recoverConfigInputDto,
                    configTimeoutMs = initialRetryDelayMs,
                    uncachedConfigTimeoutMs = maxRetryDelayMs,
                    onFetchRetry = { error, attempt ->
                        adsAnalytics.initializationFail(
                            startedAtEpochMs = initStartTimestamp,
                            attemptCount = attempt,
                            error = AdError.FailedToInitializeSDK(error.message ?: "empty error message"),
                            reason = SdkInitFailureReason.CONFIG_FETCH_ATTEMPT_FAILED,
                        )
                    },
                )
            // Re-stamps crash keys with the player id the controller holds after resolution.
            synchronized(crashKeysLock) {
                stampCrashReportKeys(configController.playerId)
            }
            when (resolution) {
                is AdsConfigController.InitResolution.Failed -> {
                    // Reports the attempt count and reason carried by the failed resolution.
                    // adsConfig stays null.
                    adsAnalytics.initializationFail(
                        startedAtEpochMs = initStartTimestamp,
                        attemptCount = resolution.attempts,
                        error = AdError.FailedToInitializeSDK(resolution.errorMessage),
                        reason = resolution.reason,
                    )
                    WildLogger.INSTANCE.log(
                        "[Init] SDK initialization failed reason=${resolution.reason.value} " +
                            "detail=${resolution.errorMessage}",
                        LogLevel.ERROR,
                    )
                }
                is AdsConfigController.InitResolution.Resolved -> {
                    // Forced test mode is applied before the config becomes visible to other
                    // callers.
                    adsConfig = MediationTestMode.apply(resolution.config, mediationTestMode)
                    // Only the synchronous components are configured here. Mediation receives the
                    // config through mediation.initialize in startMediationNow instead of
                    // onConfigurationChanged.
                    applyConfigToLightweightComponents(adsConfig!!)

                    if (initializeImmediately) {
                        startMediationNow()
                    } else {
                        // Mediation waits for an explicit initializeMediation call.
                        WildLogger.INSTANCE.log("[Init] config ready, mediation deferred", LogLevel.INFO)
                    }
                }
            }
        } finally {
            // Releases initializeMediationSuspend waiters and lets a later initialize claim the
            // run again.
            isInitializing.value = false
        }
    }

    /**
     * Initializes mediation once, serialized by [mediationStartMutex]; a no-op without
     * a config or after a successful start.
     */
    suspend fun startMediationNow() {
        // A return inside withLock still releases the lock, because withLock is inline with a
        // finally.
        mediationStartMutex.withLock {
            // Without a resolved config there is nothing to start.
            val config = adsConfig ?: return
            // A concurrent caller serialised on the lock re-reads the flag, so the body runs only once.
            if (initialized) return
            // `initialized` stays false on failure, so a later call can retry.
            try {
                // The delegate may still be null if initialization set none.
                mediation.initialize(config, adsDelegate)
            } catch (e: Exception) {
                // Uses the start time saved by runInitialize with attempt count 0, so the report
                // ties back to the same initialization.
                adsAnalytics.initializationFail(
                    startedAtEpochMs = initializationStartTimestamp,
                    attemptCount = 0,
                    error = AdError.FailedToInitializeSDK(e.message ?: "mediation init failed"),
                    reason = SdkInitFailureReason.MEDIATION_INIT_FAILED,
                )
                WildLogger.INSTANCE.log(
                    "[Init] SDK initialization failed reason=mediation detail=${e.message}",
                    LogLevel.ERROR,
                )
                return
            }
            // Set only after a successful start, which makes later calls no-ops.
            initialized = true
            WildLogger.INSTANCE.logUnconditional("[Init] SDK initialized analytics_stack=$analyticsStackName")
            // Reports elapsed time since runInitialize began. For example, a start at 1000 ms and
            // success at 1750 ms report 750.
            adsAnalytics.initializationSuccess(System.currentTimeMillis() - initializationStartTimestamp)
            // Debug helpers must never break initialization.
            runCatching {
                LoadMonitorPanel.INSTANCE.showIfEnabled(this@WildlifeAdsManager)
                debugUiLauncherProvider()?.onSdkInitialized(this@WildlifeAdsManager)
            }
        }
    }

    /**
     * Only this manager's reference and the paying-user hook change. The components keep the
     * instance given to them in commonInit.
     */
    override fun setMetadata(metadata: IWildAdsMetadata) {
        this.metadata = metadata
        wireMetadataHook(metadata)
    }

    override fun getMetadata(): IWildAdsMetadata = metadata

    override fun setUserConsent(hasConsent: Boolean) {
        // ConsentManager reports whether the stored consent actually changed.
        val changed = ConsentManager.setUserConsent(hasConsent)
        adsAnalytics.userConsentUpdate(hasConsent, changed)
        // Analytics records every update, but mediation is notified only on a real change.
        if (changed) mediation.onConsentChanged()
    }

    // Re-evaluates the banner whenever the paying-user flag of the metadata changes.
    private fun wireMetadataHook(metadata: IWildAdsMetadata) {
        // Only the concrete WildAdsMetadata supports the hook. Other implementations get no banner
        // re-evaluation.
        val concreteMetadata = metadata as? WildAdsMetadata ?: return
        concreteMetadata.`setOnPayingUserChanged$core_release` { reevaluateBannerForPayingUser() }
    }

    fun reevaluateBannerForPayingUser() {
        // Before mediation is initialized there is no banner to re-evaluate.
        if (!isInitialized()) return
        mediation.reevaluateBanner()
    }

    private fun reportNoFill(adPlacement: String, adType: AdType, reason: NoFillReason) {
        // Tags the no-fill with the mediation currently in use.
        adsAnalytics.noFill(mediation.getMediationId(), adType, adPlacement, reason)
    }

    private fun isInitialized(): Boolean = initialized

    /**
     * Only interstitial and rewarded types can be ready; any other type yields false.
     */
    fun isPlacementReady(adPlacement: String, adType: AdType): Boolean =
        when (adType) {
            AdType.INTERSTITIAL -> mediation.isInterstitialAdReady(adPlacement)
            AdType.REWARDED -> mediation.isRewardedAdReady(adPlacement)
            else -> false
        }

    /**
     * A null placement becomes an empty placement id. customParams replaces the default params
     * only when non-null.
     */
    private fun opportunityParamsFor(
        opportunityId: UUID,
        adType: AdType,
        adPlacement: String?,
        customParams: Map<String, String>?,
    ): AdOpportunityParams = AdOpportunityParams(
        placementId = adPlacement.orEmpty(),
        placementAdType = adType,
        opportunityId = opportunityId,
        mediationId = mediation.getMediationId(),
    ).apply { customParams?.let { this.customParams = it } }

    /** Maps a reported opportunity failure to an [AdError]; a blank or null message becomes "unknown". */
    private fun adErrorFor(customErrorMessage: String?): AdError =
        AdError.OpportunityFailed(customErrorMessage?.takeIf { it.isNotBlank() } ?: "unknown")

    /** Shows the first interstitial placement configured to trigger on return from background. */
    internal fun tryShowInterstitialFromBackground() {
        // Requires a resolved config to know which placement triggers.
        val config = adsConfig ?: return
        // Picks the first flagged placement in the map's iteration order. The == true check treats
        // a null flag as off.
        val entry = config.interstitialPlacementConfigs.entries
            .firstOrNull { it.value.triggerWhenBackFromBackground == true } ?: return
        // Avoids stacking an automatic interstitial on top of an ad already on screen.
        if (!mediation.isShowingFullScreenAd()) {
            // A null opportunity id starts and reports a fresh opportunity. A failure is only
            // logged.
            showInterstitialAd(entry.key, null, null, { _, error ->
                if (error != null) {
                    WildLogger.INSTANCE.log("[Show] failed to show the automatic background ad", LogLevel.WARNING)
                }
            })
        }
    }

    /**
     * Only onStart and onStop do work; these other lifecycle callbacks are empty.
     */
    override fun onResume(owner: LifecycleOwner) {
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onCreate(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }

    /** App foregrounded: record analytics, forward to placements, try the background
     *  interstitial and let the config controller recover. */
    override fun onStart(owner: LifecycleOwner) {
        // Telemetry learns about foregrounding even before the SDK is initialized.
        telemetry.onForeground()
        if (!isInitialized()) return
        // Records whether the app returned while a full-screen ad was showing.
        adsAnalytics.recordAppForeground(mediation.isShowingFullScreenAd())
        placementManager.onStart(owner)
        tryShowInterstitialFromBackground()
        // Runs after the background interstitial attempt so the controller can fetch a fresher
        // config.
        configController.maybeRecover()
    }

    /** App backgrounded: forward to placements. */
    override fun onStop(owner: LifecycleOwner) {
        // Telemetry is told first, before the initialized check.
        telemetry.onBackground()
        if (!isInitialized()) return
        placementManager.onStop(owner)
    }

    override fun isInterstitialAdUnitLoaded(adPlacement: String): Boolean =
        mediation.isInterstitialAdUnitLoaded(adPlacement)

    override fun isRewardedAdUnitLoaded(adPlacement: String): Boolean =
        mediation.isRewardedAdUnitLoaded(adPlacement)

    /**
     * The returned string can be parsed back to a UUID and passed as opportunityId to a show call.
     * showFullScreenAd then skips reporting the opportunity a second time.
     */
    override fun createAdOpportunity(adType: AdType, adPlacement: String?, customParams: Map<String, String>?): String {
        val id = UUID.randomUUID()
        adsAnalytics.viewOpportunity(opportunityParamsFor(id, adType, adPlacement, customParams))
        return id.toString()
    }

    override fun logOpportunityFailed(opportunityId: String?, adType: AdType, adPlacement: String?, customErrorMessage: String?) {
        // A malformed id string becomes null instead of throwing.
        val id = opportunityId?.let { runCatching { UUID.fromString(it) }.getOrNull() }
        if (id == null) {
            // Without a valid opportunity id there is no opportunity to fail.
            WildLogger.INSTANCE.log(
                "[Show] logOpportunityFailed dropped; no opportunity id",
                LogLevel.WARNING,
            )
            return
        }
        // Custom params are not attached to the failure report.
        adsAnalytics.viewOpportunityFail(adErrorFor(customErrorMessage), opportunityParamsFor(id, adType, adPlacement, null))
    }

    /**
     * The caller's onAdClosed runs first, then adClosed counts the impression. onAdImpression
     * doubles as the opportunity-result callback.
     */
    override fun showInterstitialAd(
        adPlacement: String,
        opportunityId: UUID?,
        onAdClosed: ((AdOpportunityData) -> Unit)?,
        onAdFailedToShow: ((AdOpportunityData, AdError?) -> Unit)?,
        customParams: Map<String, String>,
        maxWaitMs: Long,
        onAdImpression: ((AdOpportunityData, AdError?) -> Unit)?,
    ) = showFullScreenAd(
        adPlacement = adPlacement, adType = AdType.INTERSTITIAL, opportunityId = opportunityId,
        onAdRewarded = null,
        onAdClosed = { result ->
            onAdClosed?.invoke(result)
            adClosed(result, adPlacement)
        },
        onAdFailedToShow = onAdFailedToShow, onAdOpportunity = onAdImpression,
        customParams = customParams, maxWaitMs = maxWaitMs,
    )

    /**
     * Same flow as interstitials, except onAdComplete becomes the reward callback.
     */
    override fun showRewardedAd(
        adPlacement: String,
        opportunityId: UUID?,
        onAdComplete: ((AdOpportunityData) -> Unit)?,
        onAdClosed: ((AdOpportunityData) -> Unit)?,
        onAdFailedToShow: ((AdOpportunityData, AdError?) -> Unit)?,
        customParams: Map<String, String>,
        maxWaitMs: Long,
        onAdImpression: ((AdOpportunityData, AdError?) -> Unit)?,
    ) = showFullScreenAd(
        adPlacement = adPlacement, adType = AdType.REWARDED, opportunityId = opportunityId,
        onAdRewarded = onAdComplete,
        onAdClosed = { result ->
            onAdClosed?.invoke(result)
            adClosed(result, adPlacement)
        },
        onAdFailedToShow = onAdFailedToShow, onAdOpportunity = onAdImpression,
        customParams = customParams, maxWaitMs = maxWaitMs,
    )

    /**
     * The impression is counted on close, then the placement manager is told which ad type closed.
     */
    internal fun adClosed(data: AdOpportunityData, adPlacement: String) {
        placementManager.incrementImpressionCount(adPlacement)
        placementManager.adClosed(adPlacement, data.placementAdType)
    }

    /**
     * Shared show path for interstitial and rewarded ads. A fresh opportunity (null id)
     * is reported as a view opportunity here; with a positive wait the show is delayed
     * until the placement is ready or the wait has elapsed.
     */
    private fun showFullScreenAd(
        adPlacement: String,
        adType: AdType,
        opportunityId: UUID?,
        onAdRewarded: ((AdOpportunityData) -> Unit)?,
        onAdClosed: ((AdOpportunityData) -> Unit)?,
        onAdFailedToShow: ((AdOpportunityData, AdError?) -> Unit)?,
        onAdOpportunity: ((AdOpportunityData, AdError?) -> Unit)?,
        customParams: Map<String, String> = emptyMap(),
        maxWaitMs: Long = 0L,
    ) {
        // A caller-supplied id means createAdOpportunity already reported this opportunity.
        val continuedOpportunity = opportunityId != null
        // Clamping example: -5 becomes 0 (no wait), and 90000 becomes 60000 with the warning
        // below.
        val opportunityParams = opportunityParamsFor(opportunityId ?: UUID.randomUUID(), adType, adPlacement, customParams).apply {
            // The wait is clamped to 0..60000 ms.
            showMaxWaitMs = maxWaitMs.coerceIn(0L, 60000L)
            // Compares the unclamped request so the warning fires only for values above the cap.
            if (maxWaitMs > 60000L) {
                WildLogger.INSTANCE.log(
                    "[Show] max_wait_ms clamped requested=$maxWaitMs max=60000",
                    LogLevel.WARNING,
                )
            }
        }

        val waitMs = opportunityParams.showMaxWaitMs
        // A continued opportunity was already reported through createAdOpportunity().
        if (!continuedOpportunity) adsAnalytics.viewOpportunity(opportunityParams)

        // On an error, it records the failure, notifies the delegate and passes the error to
        // onAdOpportunity. onAdFailedToShow is invoked on every call, whatever the error.
        val onShowResult: (AdError?, AdOpportunityParams) -> Unit = { error, params ->
            if (error != null) {
                adsAnalytics.viewOpportunityFail(error, params)
                adsDelegate?.adDisplayFailed(error, params.getAdOpportunityData())
            }
            onAdFailedToShow?.invoke(params.getAdOpportunityData(), error)
            if (error != null) {
                onAdOpportunity?.invoke(params.getAdOpportunityData(), error)
            }
        }
        // Closing an ad runs the caller's onAdClosed and then onAdOpportunity with no error.
        val show: () -> Unit = {
            mediation.showFullScreenAd(
                opportunityParams,
                onAdRewarded,
                { data ->
                    onAdClosed?.invoke(data)
                    onAdOpportunity?.invoke(data, null)
                },
                onShowResult,
            )
        }
        val checkAndShow: () -> Unit = {
            checkAndShowFullScreenAd(adPlacement, adType, opportunityParams, onShowResult, show)
        }

        // Waits only for a positive wait on a placement that is not yet ready. Otherwise the
        // checks run at once.
        if (waitMs > 0L && !isPlacementReady(adPlacement, adType)) {
            uiScope.launch {
                // Polls every 100 ms until ready or the wait expires. A 250 ms wait on a placement
                // that never loads checks about three times.
                withTimeoutOrNull(waitMs) {
                    while (!isPlacementReady(adPlacement, adType)) {
                        delay(100L)
                    }
                }
                // Runs after a timeout as well; the checks then decide whether to show or fail.
                checkAndShow()
            }
            return
        }
        checkAndShow()
    }

    /** Refuses the show while another full-screen ad is showing or the placement is
     *  not allowed, then hands it to the delegate on the UI scope. */
    private fun checkAndShowFullScreenAd(
        adPlacement: String,
        adType: AdType,
        opportunityParams: AdOpportunityParams,
        onShowResult: (AdError?, AdOpportunityParams) -> Unit,
        show: () -> Unit,
    ) {
        // Only one full-screen ad may be on screen at a time.
        if (mediation.isShowingFullScreenAd()) {
            WildLogger.INSTANCE.log(
                "[Show] refused placement=$adPlacement ad_type=$adType reason=already_showing_ad",
                LogLevel.WARNING,
            )
            onShowResult(AdError.AlreadyShowingAd(), opportunityParams)
            return
        }
        // A null result means the placement manager allows this show.
        val error = placementManager.canShowPlacement(adPlacement, adType)
        // Captured once so the launched block uses the delegate current at check time.
        val delegate = adsDelegate
        if (error != null) {
            // For ConfigNotReady, a view attempt and a view failure are recorded in addition to
            // the opportunity failure reported by onShowResult.
            if (error is AdError.ConfigNotReady) {
                adsAnalytics.viewAttempt(opportunityParams.getAdsViewParams())
                adsAnalytics.viewFail(error, opportunityParams)
            }
            onShowResult(error, opportunityParams)
            return
        }
        // With no delegate, nothing can refuse the display.
        if (delegate == null) {
            uiScope.launch { show() }
            return
        }
        uiScope.launch {
            // The delegate may refuse the display; a refusal fails the opportunity.
            val refusal = delegate.evaluateDisplayAttempt(adType, adPlacement)
            if (refusal != null) {
                onShowResult(refusal, opportunityParams)
            } else {
                show()
            }
        }
    }

    /**
     * Ad unit lists and priorities come straight from the mediation controller.
     */
    override fun getRewardedAdUnitIds(): List<String> = mediation.getRewardedAdUnitIds()
    override fun getPrioritizedRewardedAds(): List<WildAdInfo> = mediation.getPrioritizedRewardedAds()

    override fun getInterstitialAdUnitIds(): List<String> = mediation.getInterstitialAdUnitIds()
    override fun getPrioritizedInterstitialAds(): List<WildAdInfo> = mediation.getPrioritizedInterstitialAds()
    override fun getDisplayedBannerSize(): BannerAdSize? = mediation.getDisplayedBannerSize()

    /**
     * Wraps the single position with BannerPositions.all and uses the overload below.
     */
    override fun showBanner(position: BannerAutoPosition, none: ((AdError) -> Unit)?) =
        showBanner(BannerPositions.all(position), none)

    override fun showBanner(positions: BannerPositions, none: ((AdError) -> Unit)?) {
        // Uses the same "global-banner" key as the mediation bannerGate.
        val error = placementManager.canShowBanner("global-banner")
        if (error != null) {
            WildLogger.INSTANCE.log("[Banner] banner not shown reason=${error.message}", LogLevel.DEBUG)
            // The failure is recorded as a banner view opportunity failure, and the caller's
            // callback receives the same error.
            adsAnalytics.bannerViewOpportunityFail(BannerViewOpportunity("global-banner"), error)
            none?.invoke(error)
            return
        }
        mediation.showBanner(positions)
    }

    /**
     * Same rules as a recovered config, but applied even when equal to the running one.
     */
    fun updateConfig(config: WildAdsConfig) {
        applyConfigInPlace(config)
    }

    /** Applies a new config at runtime; a change of mediation or its key is refused. */
    private fun applyConfigInPlace(config: WildAdsConfig) {
        val current = adsConfig
        // Checked only when a config is already running; the first config is accepted as given.
        if (current != null && !isMediationApplicable(current, config)) {
            WildLogger.INSTANCE.log(
                "[Config] ignoring a runtime mediation/key change; it is not supported from=${current.mediation}" +
                    " to=${config.mediation}",
                LogLevel.ERROR,
            )
            // MAX to LEVEL_PLAY is reported as "mediation". MAX with a different sdkKey is
            // reported as "mediation_key".
            adsAnalytics.configInvalid(
                current.mediation.toString(),
                if (current.mediation != config.mediation) "mediation" else "mediation_key",
                config.mediation.toString(),
                "runtime mediation/key change is not supported; kept the running mediation",
            )
            return
        }
        // Forced test mode is kept for every runtime config.
        val applied = MediationTestMode.apply(config, mediationTestMode)
        adsConfig = applied
        applyConfigToComponents(applied)
    }

    /**
     * Both the mediation id and its key must match for a config to be applied.
     */
    private fun isMediationApplicable(current: WildAdsConfig, next: WildAdsConfig): Boolean =
        current.mediation == next.mediation && mediationKey(current) == mediationKey(next)

    // The SDK/app key of the configured mediation.
    private fun mediationKey(config: WildAdsConfig): String? =
        when (config.mediation) {
            // For any other mediation the key is null, so two such configs match on key.
            MediationId.MAX -> config.maxConfig?.sdkKey
            MediationId.LEVEL_PLAY -> config.levelPlayConfig?.appKey
            MediationId.X3M -> config.x3mConfig?.appKey
            else -> null
        }

    /**
     * Synchronous components are updated first; mediation follows on the UI scope.
     */
    private fun applyConfigToComponents(config: WildAdsConfig) {
        applyConfigToLightweightComponents(config)

        uiScope.launch {
            mediation.onConfigurationChanged(config)
        }
    }

    /** Applies the config to the collaborators that take it synchronously. */
    private fun applyConfigToLightweightComponents(config: WildAdsConfig) {
        // Log level is applied first so the updates that follow log at the new level.
        WildLogger.INSTANCE.setLogLevel(config.logLevel)
        telemetry.applyConfig(config.telemetryConfig)
        memoryMonitor.onConfigurationChanged(config)
        placementManager.onConfigurationChanged(config)
        adsAnalytics.onConfigurationChanged(config)
        bidFloorCalculator.onConfigurationChanged(config)
        ecpmMultiplierCalculator.onConfigurationChanged(config)
    }

    override fun destroyBanner() {
        mediation.destroyBanner()
    }

    override fun hideBanner() {
        mediation.hideBanner()
    }

    override fun startCachingVideoAds() {
        mediation.startCachingVideoAds()
    }

    override fun trackAppEvent(eventName: String, eventParams: Map<String, String>) {
        mediation.trackAppEvent(eventName, eventParams)
    }

    /**
     * Before initialization the change is only stored. Afterwards a real change triggers a config
     * refresh.
     */
    override fun removeConfigParams(keysToRemove: Set<String>) {
        val changed = configController.removeConfigParams(keysToRemove)
        if (isInitialized() && changed) configController.refreshForParamsChange()
    }

    /**
     * Same rule as removeConfigParams: refresh only once initialized and only when something
     * changed.
     */
    override fun setConfigParams(configParams: Map<String, String>) {
        val changed = configController.setConfigParams(configParams)
        if (isInitialized() && changed) configController.refreshForParamsChange()
    }

    /**
     * Event params, exclusions and custom impressions are handled entirely by analytics.
     */
    override fun setCustomEventParams(customEventParams: Map<String, String>) {
        adsAnalytics.setCustomEventParams(customEventParams)
    }

    override fun removeCustomEventParams(keysToRemove: Set<String>) {
        adsAnalytics.removeCustomEventParams(keysToRemove)
    }

    override fun clearCustomEventParams() {
        adsAnalytics.clearCustomEventParams()
    }

    override fun setExcludedEventParams(excludedQuest: Set<String>) {
        adsAnalytics.setExcludedEventParams(excludedQuest)
    }

    override fun clearExcludedEventParams() {
        adsAnalytics.clearExcludedEventParams()
    }

    override fun logCustomImpression(impression: CustomAdImpression) {
        adsAnalytics.customImpression(impression)
    }

    /**
     * Creative ids feed the eCPM multiplier calculation.
     */
    override fun setCreativeIds(creativeIds: List<String>) {
        ecpmMultiplierCalculator.setCreativeIds(creativeIds)
    }

    /**
     * False before initialization. Otherwise the result matches the placement manager's rewarded
     * check for this placement.
     */
    override fun evaluateShowRewardedButtonOpportunity(adPlacement: String?): Boolean {
        if (!isInitialized()) return false
        return placementManager.canShowPlacement(adPlacement.orEmpty(), AdType.REWARDED) == null
    }

    /**
     * An opportunity is always recorded first under a fresh id, followed by either a failure or a
     * view start.
     */
    override fun reportRewardedButtonAnalytics(adPlacement: String?) {
        val id = UUID.randomUUID()
        val placement = adPlacement.orEmpty()
        adsAnalytics.rewardedButtonViewOpportunity(placement, id)
        if (!isInitialized()) {
            adsAnalytics.rewardedButtonViewFail(placement, id, AdError.ConfigNotReady())
            return
        }
        val error = placementManager.canShowPlacement(placement, AdType.REWARDED)
        if (error != null) {
            adsAnalytics.rewardedButtonViewFail(placement, id, error)
            return
        }
        adsAnalytics.rewardedButtonViewStart(placement, id)
    }

    /**
     * Returns 0 when the placement has no state.
     */
    override fun getMaxViews(adPlacement: String?, adType: AdType): Int =
        (getPlacementState(adPlacement.orEmpty(), adType)?.maxImpressionsPerDay ?: 0)

    /**
     * Cap minus today's count. For example, a cap of 5 with 3 impressions gives 2; no state gives
     * 0.
     */
    override fun getRemainingViews(adPlacement: String?, adType: AdType): Int =
        (getPlacementState(adPlacement.orEmpty(), adType)
            ?.let { it.maxImpressionsPerDay - it.dailyImpressionCount }
            ?: 0)

    override fun isShowingFullScreenAd(): Boolean {
        if (!isInitialized()) return false
        return mediation.isShowingFullScreenAd()
    }

    /**
     * The countdown comes from secondsToResetDailyImpressionCount on the placement manager.
     */
    override fun getSecondsToResetImpressionCount(adPlacement: String?): Int =
        placementManager.secondsToResetDailyImpressionCount()

    override fun isMaxImpressionsPerDayEnabled(adPlacement: String?, adType: AdType): Boolean =
        (getPlacementState(adPlacement.orEmpty(), adType)?.maxImpressionsPerDayEnabled
            ?: false)

    /**
     * A null placement becomes an empty key. Before initialization the no-fill is tagged
     * NOT_INITIALIZED; afterwards, a missing ready ad is tagged NO_CACHED_AD.
     */
    override fun checkInterstitialAdFill(interstitialPlacement: String?): Boolean {
        val key = interstitialPlacement.orEmpty()
        if (!isInitialized()) {
            reportNoFill(key, AdType.INTERSTITIAL, NoFillReason.NOT_INITIALIZED)
            return false
        }
        val isLoaded = mediation.isInterstitialAdReady(key)
        if (!isLoaded) {
            reportNoFill(key, AdType.INTERSTITIAL, NoFillReason.NO_CACHED_AD)
        }
        return isLoaded
    }

    /**
     * Same rules as the interstitial check, applied to rewarded ads.
     */
    override fun checkRewardedAdFill(rewardedPlacement: String?): Boolean {
        val key = rewardedPlacement.orEmpty()
        if (!isInitialized()) {
            reportNoFill(key, AdType.REWARDED, NoFillReason.NOT_INITIALIZED)
            return false
        }
        val isLoaded = mediation.isRewardedAdReady(key)
        if (!isLoaded) {
            reportNoFill(key, AdType.REWARDED, NoFillReason.NO_CACHED_AD)
        }
        return isLoaded
    }

    /**
     * A null id becomes an empty string, which fails UUID parsing and is reported as an invalid
     * update.
     */
    override fun updatePlayerId(playerId: String?) {
        val resolved = playerId.orEmpty()
        // Same UUID rule as at initialization; an invalid id is reported and ignored.
        try {
            UUID.fromString(resolved)
        } catch (e: Exception) {
            telemetry.reportError(TelemetryErrorCode.INVALID_PLAYER_ID_UPDATE, "playerId must be a valid UUID", e)
            return
        }
        // The controller update and the key stamping happen together under the lock, so they
        // cannot interleave with runInitialize.
        synchronized(crashKeysLock) {
            configController.updatePlayerId(resolved)
            stampCrashReportKeys(configController.playerId)
        }
        // Before initialization the new id is only stored; afterwards the config is refreshed for
        // the new player.
        if (!isInitialized()) return
        configController.refreshForPlayerChange()
    }

    // Stamps the crash report keys for the current session and player.
    private fun stampCrashReportKeys(playerId: String) {
        // A no-op until runInitialize has cached the session identity. The keys returned by
        // analytics are forwarded to telemetry.
        val identity = sessionIdentity ?: return
        telemetry.setSessionKeys(
            adsAnalytics.setCrashReportKeys(identity.gameId, identity.sdkEnvironment, playerId),
        )
    }

    internal fun getConfigController(): AdsConfigController = configController

    internal fun getPlacementState(adPlacement: String, adType: AdType): PlacementState? =
        placementManager.getPlacementState(adPlacement, adType)

    // Tracks the foreground activity and reports app backgrounding.
    private fun createCurrentActivityTracker(): CurrentActivityTracker =
        CurrentActivityTracker(activity.application) { recordBackgroundIfInitialized() }

    /**
     * Prefers the tracker's foreground activity and otherwise falls back to the construction
     * activity while it is still alive. It returns null when neither is available, and the first
     * call creates the tracker.
     */
    private fun getForegroundActivity(): Activity? =
        currentActivityTracker.getForegroundActivity() ?: activity.takeUnless {
            it.isFinishing || it.isDestroyed
        }

    private fun recordBackgroundIfInitialized() {
        // Background analytics are recorded only after mediation has initialized.
        if (isInitialized()) adsAnalytics.recordAppBackground()
    }
}
