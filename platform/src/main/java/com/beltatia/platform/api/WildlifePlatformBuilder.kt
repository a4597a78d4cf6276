/*
 * Assembles the platform in a fixed order. Core services come first, then analytics, purchases and
 * Singular, and each optional service is built only if its builder method was called before build.
 * Analytics is composed before the other two because purchases receives its engine and Singular
 * receives its service. If any optional service fails, a local cleanup function releases what was
 * already started and build returns that Failure. Once the platform object exists, build logs a
 * status summary, may schedule an initial remote configuration fetch for after the GPU name is
 * read, and starts automatic authentication unless options disable it.
 */
package com.beltatia.platform.api

import com.beltatia.platform.api.Outcome.Failure
import com.beltatia.platform.api.Outcome.Success
import android.app.Activity
import com.beltatia.platform.api.analytics.AnalyticsOptions
import com.beltatia.platform.api.configuration.ConfigSource
import com.beltatia.platform.api.configuration.ConfigurationFetchArguments
import com.beltatia.platform.api.configuration.ConfigurationFetchError
import com.beltatia.platform.api.configuration.ConfigurationOptions
import com.beltatia.platform.api.purchases.Purchases
import com.beltatia.platform.api.purchases.PurchasesOptions
import com.beltatia.platform.services.analytics.AnalyticsInternal
import com.beltatia.platform.services.analytics.IAnalyticsManager
import com.beltatia.platform.services.platform.WildlifePlatformImpl
import com.beltatia.platform.services.platform.builder.PlatformCoreServices
import com.beltatia.platform.services.platform.builder.PlatformEnvironmentEvaluator
import com.beltatia.platform.services.platform.builder.ResumedActivityTracker
import com.beltatia.platform.services.platform.builder.composers.AnalyticsComposer
import com.beltatia.platform.services.platform.builder.composers.PurchasesComposer
import com.beltatia.platform.services.platform.builder.composers.SingularComposer
import com.beltatia.platform.services.singular.SingularImpl
import com.beltatia.platform.utilities.logging.PlatformLog
import com.beltatia.platform.utilities.logging.PlatformLogLevel

/**
 * Builds the Platform and its services.
 *
 * Required Platform services (authentication, configuration, deviceInfo, identification, networking, telemetry,
 * trackingTransparency) are initialized automatically. Configuration uses default options, but defaults can be overridden
 * by passing in options to [WildlifePlatformOptions.coreServices].
 *
 * Optional Platform services (analytics, purchases, singular) can be enabled through the builder functions:
 * [withAnalytics], [withPurchases], and [withSingular]
 *
 * @property activity activity for which the Platform is initialized.
 * @property projectId Platform project identifier.
 * @property environment If passed in, overrides the Platform's environment detection.
 * @property options If passed in, overrides `coreServices` options.
 */
class WildlifePlatformBuilder @JvmOverloads constructor(
    private val activity: Activity,
    private val projectId: String,
    private val environment: PlatformEnvironment? = null,
    private val options: WildlifePlatformOptions? = null,
) {
    /**
     * A separate flag is needed because analytics can be requested while analyticsOptions stays
     * null, meaning the composer's defaults are used.
     */
    private var analyticsRequested = false
    private var analyticsOptions: AnalyticsOptions? = null
    /**
     * Non-null doubles as the purchases request flag, because withPurchases always stores a value,
     * falling back to default options.
     */
    private var purchasesOptions: PurchasesOptions? = null
    private var singularRequested = false

    /**
     * Builds and initializes the Platform and requested services.
     *
     * Returns a [WildlifePlatform] object through an [Outcome], or an error if the Platform failed to initialize.
     * Initialization results in various log messages for services status.
     */
    fun build(): Outcome<WildlifePlatform, PlatformBuildError> {
        // Missing builder options fall back to a default options object, so coreServicesOptions is
        // non-null for the rest of build.
        val coreServicesOptions = (options ?: WildlifePlatformOptions()).coreServices
        // An explicitly passed environment wins over detection. A core failure returns before the
        // tracker or any optional service exists, so there is nothing to release on that path.
        val core = when (val result = PlatformCoreServices.Companion.make(
                activity,
                projectId,
                environment ?: PlatformEnvironmentEvaluator.INSTANCE.determineEnvironment(),
                coreServicesOptions
            )
        ) {
            is Success -> {
                result.value
            }
            is Failure -> {
                return Failure(result.error)
            }
        }

        // Created before the optional services because purchases is handed its getCurrent
        // reference. It is owned by the platform on success and disposed by failBuild otherwise.
        val resumedActivityTracker = ResumedActivityTracker(activity.application, activity)
        var analytics: AnalyticsInternal? = null
        var analyticsEngine: IAnalyticsManager? = null
        var purchases: Purchases? = null

        // Releases what was started so far and fails the build with the given error.
        fun failBuild(error: PlatformBuildError): Outcome<WildlifePlatform, PlatformBuildError> {
            // Only services assigned before the failing step are non-null, so the ?. calls skip
            // those not yet built.
            resumedActivityTracker.dispose()
            analytics?.dispose()
            purchases?.shutdown()
            return Failure(error)
        }

        if (analyticsRequested) {
            when (val result = AnalyticsComposer.make(
                    activity,
                    core.identification,
                    analyticsOptions,
                    core.telemetry
                )
            ) {
                is Success -> {
                    // The service is bound to core services and passed to Singular, while the
                    // engine goes to purchases and the platform.
                    analytics = result.value.service
                    analyticsEngine = result.value.engine
                    // Core services are bound to analytics only after composition succeeds.
                    // Without analytics, these binds never happen.
                    core.authentication.bindAnalytics(result.value.service)
                    core.configuration.bindAnalytics(result.value.service)
                    core.deviceInfo.bindAnalytics(result.value.service)
                    // With no analytics options, the device-info event is sent with an empty
                    // extra-field map.
                    val deviceInfoExtraFields = analyticsOptions?.deviceParametersExtraFields ?: emptyMap()
                    // The device-info analytics event is deferred until the GPU name has been
                    // read, so it can include it.
                    core.deviceInfo.whenGpuNameRead { core.deviceInfo.sendAnalytics(deviceInfoExtraFields) }
                }
                is Failure -> {
                    return failBuild(result.error)
                }
            }
        }

        // analyticsEngine may be null here when analytics was not requested, and that null is
        // passed through to the purchases composer.
        if (purchasesOptions != null) {
            when (
                val result = PurchasesComposer.start(
                    activity,
                    purchasesOptions!!,

                    analyticsEngine,

                    core.identification,
                    core.networking,
                    core.telemetry,

                    // Activity tracker uses this to let Purchases know when first activity resumption has occurred.
                    resumedActivityTracker::getCurrent
                )
            ) {
                is Success -> {
                    purchases = result.value
                }
                is Failure -> {
                    return failBuild(result.error)
                }
            }
        }

        // Declared here because the failBuild cleanup above never refers to it.
        var singular: SingularImpl? = null

        // Singular receives the analytics service, which is null when withAnalytics was not
        // called.
        if (singularRequested) {
            when (
                val singularResult = SingularComposer.INSTANCE.make(
                    activity.applicationContext,
                    core.identification,
                    analytics
                )
            ) {
                is Success -> {
                    singular = singularResult.value
                }
                is Failure -> {
                    return failBuild(singularResult.error)
                }
            }
        }

        // Optional services that were not requested are passed as null, and report later derives
        // the enabled list from these nulls.
        val platform = WildlifePlatformImpl(
            core,

            analytics,
            purchases,
            resumedActivityTracker,

            singular,
            analyticsEngine
        )

        // Logged before the configuration fetch and automatic authentication start, so the summary
        // shows the state at construction.
        report(platform)

        // Initial configuration fetch can be disabled by passing in `true` for `disableFetchOnInit`.
        val configurationOptions = coreServicesOptions.configurationOptions
        // With no configuration options, neither a fetch nor the initialized callback happens.
        if (configurationOptions != null) {
            // When the fetch is disabled, the initialized callback still receives Success right
            // away, during build.
            if (configurationOptions.`getDisableFetchOnInit$platform_release`()) {
                reportInitialized(configurationOptions.`getInitialized$platform_release`(), Success(Unit))
            } else {
                // Uses the same GPU-name hook as the device-info analytics event, so the fetch
                // waits until the GPU name is read.
                core.deviceInfo.whenGpuNameRead { fetchConfigurationOnInit(platform, configurationOptions) }
            }
        }

        // Authentication by default occurs on initialization, but can be disabled by passing in true for
        // `disableAutomaticAuthentication`.
        val authenticationOptions = coreServicesOptions.authenticationOptions
        // Null authentication options mean authentication runs. It is skipped only when options
        // exist and set the flag.
        val automaticAuthenticationDisabled =
            (authenticationOptions != null) && authenticationOptions.disableAutomaticAuthentication
        authenticateAutomatically(platform, automaticAuthenticationDisabled)

        return Success(platform)
    }

    /**
     * Enables analytics.
     *
     * @param options [AnalyticsOptions] passed in to override analytics initialization defaults.
     */
    @JvmOverloads
    fun withAnalytics(options: AnalyticsOptions? = null): WildlifePlatformBuilder {
        analyticsRequested = true
        analyticsOptions = options
        return this
    }

    /**
     * Enables purchases.
     *
     * @param options [PurchasesOptions] passed in to override purchases initialization defaults.
     */
    @JvmOverloads
    fun withPurchases(options: PurchasesOptions? = null): WildlifePlatformBuilder {
        purchasesOptions = options ?: PurchasesOptions()
        return this
    }

    /**
     * Enables Singular.
     */
    fun withSingular(): WildlifePlatformBuilder {
        singularRequested = true
        return this
    }

    /**
     * Called last in build, so the AccountID written by report was read before this call.
     */
    private fun authenticateAutomatically(platform: WildlifePlatformImpl, disableAutomaticAuthentication: Boolean) {
        if (disableAutomaticAuthentication) {
            return
        }
        platform.authentication.createOrAuthenticate(null)
    }

    private fun fetchConfigurationOnInit(platform: WildlifePlatform, configurationOptions: ConfigurationOptions) {
        val initialized = configurationOptions.`getInitialized$platform_release`()

        // A missing or blank scope falls back to "client-config". For example, "  " becomes null
        // through ifBlank, and the elvis operator then supplies the fallback.
        val defaultFetchScope = configurationOptions.`getDefaultScope$platform_release`()?.ifBlank { null } ?: "client-config"
        // The fetch reads from the remote source with saving to disk turned off.
        val args = ConfigurationFetchArguments().apply { saveToDiskDisabled = true }
        // The fetched value is discarded. The callback only learns whether the fetch succeeded or
        // failed with the original error.
        platform.configuration.fetchScopes(
            listOf(defaultFetchScope),
            ConfigSource.REMOTE,
            args
        ) { result ->
            when (result) {
                is Success -> reportInitialized(initialized, Success(Unit))
                is Failure -> reportInitialized(initialized, Failure(result.error))
            }
        }
    }

    /**
     * Shared by the disabled-fetch path and the fetch completion, and a null callback is ignored.
     */
    private fun reportInitialized(
        initialized: ((Outcome<Unit, ConfigurationFetchError>) -> Unit)?,
        outcome: Outcome<Unit, ConfigurationFetchError>
    ) {
        if (initialized != null) {
            // Exceptions should not be thrown by client callback.
            try {
                // A throwing callback is caught and logged, so it does not escape into build or
                // the fetch completion handler.
                initialized(outcome)
            } catch (e: Exception) {
                PlatformLog.log(PlatformLogLevel.ERROR, "Platform", "The Configuration initialized callback threw.", e)
            }
        }
    }

    private fun report(platform: WildlifePlatform) {
        val coreServices = listOf(
            PlatformService.AUTHENTICATION,
            PlatformService.CONFIGURATION,
            PlatformService.DEVICE_INFO,
            PlatformService.IDENTIFICATION,
            PlatformService.NETWORKING,
            PlatformService.TELEMETRY,
            PlatformService.TRACKING_TRANSPARENCY,
        )

        // listOfNotNull drops each optional service whose platform property is null, leaving only
        // the enabled ones.
        val services = listOfNotNull(
            if (platform.analytics == null) { null } else { PlatformService.ANALYTICS },
            if (platform.purchases == null) { null } else { PlatformService.PURCHASES },
            if (platform.singular == null) { null } else { PlatformService.SINGULAR },
        )
        // Produces one "Core (…)" entry holding the sorted core names, followed by each enabled
        // optional service name in sorted order. With no optional services, the list has only the
        // Core entry.
        val servicesText = listOf(
            "Core (${coreServices.map { it.rawName }.sorted().joinToString()})"
        ) + services.map { it.rawName }.sorted()

        val identification = platform.identification
        val platformVersion = identification.platformVersion
        val tenantId = identification.tenantId
        val gameVersion = identification.gameVersion
        val gameBuildNumber = identification.gameBuildNumber
        val deviceId = identification.deviceId
        val accountId = identification.player.accountId
        // An empty account ID is logged as "none".
        val authenticatedText = if (accountId.isEmpty()) "none" else accountId
        val environment = identification.environment.toLowercaseString()

        PlatformLog.info(
            "Platform SDK v$platformVersion built on TenantID $tenantId " +
                "($gameVersion, build $gameBuildNumber) with DeviceID $deviceId " +
                "for AccountID $authenticatedText, in $environment"
        )

        PlatformLog.info("Enabled Platform services: " + servicesText.joinToString())
    }
}
