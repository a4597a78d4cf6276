package adsmanager.core.mediation

import adsmanager.core.analytics.IAnalyticsReporter
import adsmanager.core.api.IPlatformWrapper
import adsmanager.core.api.IWildAdsMetadata
import adsmanager.core.configuration.WildAdsConfig
import adsmanager.core.internal.IMemoryMonitor
import adsmanager.core.mediation.aps.ApsController
import adsmanager.core.telemetry.AdsTelemetry
import adsmanager.core.telemetry.NoOpAdsTelemetry

import android.app.Activity

/**
 * Dependencies handed to a vendor adapter. Bundles the host activity,
 * the core ports (config, memory monitor, analytics, platform wrapper,
 * metadata), the APS controller and the telemetry port in one value.
 */
internal data class MediationAdapterDeps(
    val adsConfig: WildAdsConfig,
    val memoryMonitor: IMemoryMonitor,
    val activity: Activity,
    val adsAnalytics: IAnalyticsReporter,
    val platformWrapper: IPlatformWrapper,
    val metadata: IWildAdsMetadata?,
    val apsController: ApsController?,
    // Observability port. Defaults to the no-op implementation.
    val telemetry: AdsTelemetry = NoOpAdsTelemetry.INSTANCE,
)
