package adsmanager.core.configuration

import adsmanager.core.analytics.FirebaseBreadcrumbs
import kotlinx.serialization.Serializable

/**
 * Telemetry configuration. Every field has a default, so any subset of keys
 * may be supplied when decoding.
 */
@Serializable
data class TelemetryConfig(
    val enabled: Boolean = true,
    val collectorUrl: String = System.getProperty("ads.telemetry.collector.url") ?: "https://opentelemetry-collector.example",
    val flushIntervalMs: Long = 60_000L,
    // Per-session limit on distinct metric series.
    val maxSeriesPerSession: Int = 64,
    val detailEnabled: Boolean = true,
    val detailSamplingRate: Double = 1.0,
    val spoolEnabled: Boolean = false,
    val spoolMaxAgeHours: Int = 72,
    val eventsEnabled: Boolean = true,
    val eventSamplingRate: Double = 0.2,
    val initEventsEnabled: Boolean = true,
    val firebaseBreadcrumbsEnabled: Boolean = true,
    // Event names eligible for breadcrumbs; defaults to FirebaseBreadcrumbs.INSTANCE.getDEFAULT_EVENTS().
    val firebaseBreadcrumbEvents: List<String> = FirebaseBreadcrumbs.INSTANCE.getDEFAULT_EVENTS(),
)
