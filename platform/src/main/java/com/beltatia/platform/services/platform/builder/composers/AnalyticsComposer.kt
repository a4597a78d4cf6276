package com.beltatia.platform.services.platform.builder.composers

import android.app.Activity
import android.content.pm.ApplicationInfo
import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.PlatformBuildError
import com.beltatia.platform.api.PlatformService
import com.beltatia.platform.api.analytics.AnalyticsOptions
import com.beltatia.platform.api.identification.Identification
import com.beltatia.platform.api.telemetry.Telemetry
import com.beltatia.platform.services.analytics.AnalyticsDependencies
import com.beltatia.platform.services.analytics.AnalyticsEngineConfiguration
import com.beltatia.platform.services.analytics.AnalyticsEngineSetup
import com.beltatia.platform.services.analytics.AnalyticsImpl
import com.beltatia.platform.services.analytics.AnalyticsSessionCloseRelay
import com.beltatia.platform.services.analytics.IAnalyticsManager

/**
 * Composes the analytics service: resolves the engine (an externally supplied manager, or one configured through
 * [AnalyticsEngineSetup]) and initializes an [AnalyticsImpl] from the options. An initialize refusal surfaces as
 * [PlatformBuildError.AlreadyInitialized].
 */
internal object AnalyticsComposer {
    /**
     * Session-close relay shared by the configured engine's session-closed callback and the analytics dependencies.
     */
    @JvmField
    internal val sessionCloseRelay: AnalyticsSessionCloseRelay = AnalyticsSessionCloseRelay()

    /** A debuggable host has `ApplicationInfo.FLAG_DEBUGGABLE` set in its application flags. */
    private fun isDebuggableHost(activity: Activity): Boolean =
        (activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    /**
     * Fails only when initialize refuses. On success the result carries the service and the engine
     * it runs on, so callers such as purchases can reuse that engine.
     */
    fun make(
        activity: Activity,
        identification: Identification,
        options: AnalyticsOptions?,
        telemetry: Telemetry?,
        // Configures the engine when no external manager is supplied.
        setup: AnalyticsEngineSetup = AnalyticsEngineSetup,
    ): Outcome<AnalyticsComposition, PlatformBuildError> {
        // Null options mean the defaults, so the external manager and the override are both
        // absent.
        val resolvedOptions = options ?: AnalyticsOptions()
        // An externally supplied engine takes precedence over the configured one.
        val externalEngine = resolvedOptions.externalManager
        val isDebug = isDebuggableHost(activity)
        // The configuration is built even when an external engine will be used, since its value is
        // only consumed by setup. A missing override is passed as an empty string.
        val engineConfiguration =
            AnalyticsEngineConfiguration.Companion(null).from(
                identification,
                resolvedOptions.topazAppIdOverride.orEmpty(),
                isDebug,
            )
        // The elvis operator short-circuits, so setup is never invoked when an external engine is
        // supplied. The relay passed here as the close callback is the same instance given to the
        // dependencies below, which links engine closes to the service.
        val engine =
            externalEngine ?: setup.configureIfNeeded(
                activity = activity,
                configuration = engineConfiguration,
                onSessionClose = sessionCloseRelay::sessionClosed,
                telemetry = telemetry,
            )
        val composition =
            AnalyticsImpl(
                dependencies =
                    AnalyticsDependencies(
                        activity.applicationContext,
                        identification,
                        isDebug,
                        sessionCloseRelay,
                        telemetry,
                        externalEngine,
                    ),
                options = resolvedOptions,
            )
        // Every initialize failure is reported as AlreadyInitialized, with the underlying error
        // kept only in the message text. Any engine configured above is not returned on this path.
        return when (val init = composition.initialize()) {
            is Outcome.Success -> Outcome.Success(AnalyticsComposition(composition, engine))
            is Outcome.Failure ->
                Outcome.Failure(
                    PlatformBuildError.AlreadyInitialized(
                        PlatformService.ANALYTICS,
                        "Analytics refused to initialize: ${init.error}.",
                    ),
                )
        }
    }
}
