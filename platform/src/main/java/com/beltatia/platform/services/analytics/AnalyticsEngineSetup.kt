package com.beltatia.platform.services.analytics

import android.app.Activity
import com.eldatec.libs.core.Logger
import com.beltatia.platform.api.telemetry.Telemetry
import com.beltatia.platform.services.analytics.topaz.Constants
import com.beltatia.platform.services.analytics.topaz.PlatformAnalyticsTelemetry
import java.util.Objects

/**
 * Bootstraps [AnalyticsManager] from an [AnalyticsEngineConfiguration]. An already-initialized
 * manager is updated in place rather than re-created.
 */
internal object AnalyticsEngineSetup {

    /** Bridges the engine's session close callback to a plain session-length callback (or a no-op). */
    private fun sessionCloseListener(onSessionClose: ((Double) -> Unit)?): OnSessionCloseListener =
        object : OnSessionCloseListener() {
            override fun OnUploadCloseEventWithSessionLength(sessionLengthSeconds: Double) {
                onSessionClose?.invoke(sessionLengthSeconds)
            }
        }

    /**
     * Configures the engine, or updates the existing one, and returns it as [IAnalyticsManager].
     */
    fun configureIfNeeded(
        activity: Activity,
        configuration: AnalyticsEngineConfiguration,
        onSessionClose: ((Double) -> Unit)? = null,
        telemetry: Telemetry? = null,
    ): IAnalyticsManager {
        // When a manager already exists, it is updated and returned as is, and the configuration,
        // onSessionClose and telemetry passed to this call are ignored.
        AnalyticsManager.instance?.let {
            AnalyticsLog.w("Analytics Manager already initialized, updating existing instance instead of initializing a new one.")
            it.updateInstance()
            return it
        }

        // Topaz is always enabled here, and a session-close listener is always attached, acting as
        // a no-op when onSessionClose is null.
        val manager = AnalyticsManager.init(activity)
            .withTopaz(true)
            .withTopazAppId(configuration.topazAppId)
            .withAccountId(configuration.accountId)
            .withFirstInstallInfo(
                configuration.firstInstallId,
                configuration.firstInstallDay,
                configuration.firstInstallVersion,
                configuration.firstInstallBuildNumber,
            )
            .withCurrentInstallInfo(configuration.currentInstallId)
            .withReinstallFlag(configuration.isReinstall)
            .withDebug(configuration.isDebug)
            .withSessionCloseListener(sessionCloseListener(onSessionClose))
            .withAnalyticsTelemetry(
                PlatformAnalyticsTelemetry(
                    Objects.requireNonNull(activity.applicationContext),
                    telemetry,
                ),
            )
            .finishInit()

        // Outside debug builds neither Logger nor Constants.IS_LOGGABLE is touched, so whatever
        // state they already hold stays in effect.
        if (configuration.isDebug) {
            // Enable the core library logger in debug builds; Topaz logging stays off.
            Logger.setEnabled(true)
            Constants.IS_LOGGABLE = false
        }

        return manager
    }
}
