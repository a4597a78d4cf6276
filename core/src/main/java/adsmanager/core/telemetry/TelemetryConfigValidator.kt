package adsmanager.core.telemetry

import adsmanager.core.analytics.IAnalyticsReporter
import adsmanager.core.api.LogLevel
import adsmanager.core.configuration.TelemetryConfig
import adsmanager.core.utils.WildLogger
import java.net.URI
import java.net.URISyntaxException

/**
 * Validates an integrator-supplied [TelemetryConfig].
 *
 * [resolve] produces the **effective** config: a valid `collectorUrl` only has
 * its trailing slashes trimmed, and each invalid field is corrected to the
 * class default with a reason-tagged ERROR log and a `configInvalid` report.
 * It never throws on a bad config.
 */
object TelemetryConfigValidator {

    private val DEFAULTS = TelemetryConfig()

    /** Validate [config]; report + correct each invalid field; return the effective config. */
    fun resolve(config: TelemetryConfig, reporter: IAnalyticsReporter?): TelemetryConfig {
        // Every check below reads the original config, not out, so each bad field is reported and
        // reset on its own while valid fields pass through unchanged.
        var out = config
        // The trimmed URL is kept only when valid; an invalid one is reported with its original,
        // untrimmed value.
        val collectorUrl = config.collectorUrl.trimEnd('/')
        if (isHttpsOrigin(collectorUrl) || collectorUrl == TelemetryConfig().collectorUrl.trimEnd('/')) {
            out = out.copy(collectorUrl = collectorUrl)     // normalize trailing slash
        } else {
            report(reporter, "telemetryConfig.collectorUrl", config.collectorUrl, "not_an_https_url")
            out = out.copy(collectorUrl = DEFAULTS.collectorUrl)
        }
        // Bounds are inclusive, e.g. 5_000 ms is below range and falls back to the default
        // interval.
        if (config.flushIntervalMs !in 10_000L..300_000L) {
            report(reporter, "telemetryConfig.flushIntervalMs", config.flushIntervalMs.toString(), "out_of_range_10s_to_5min")
            out = out.copy(flushIntervalMs = DEFAULTS.flushIntervalMs)
        }
        if (config.maxSeriesPerSession !in 4..256) {
            report(reporter, "telemetryConfig.maxSeriesPerSession", config.maxSeriesPerSession.toString(), "out_of_range_4_to_256")
            out = out.copy(maxSeriesPerSession = DEFAULTS.maxSeriesPerSession)
        }
        // Written as a negated `in` so NaN, which fails every comparison, is also rejected.
        if (!(config.detailSamplingRate in 0.0..1.0)) {
            report(reporter, "telemetryConfig.detailSamplingRate", config.detailSamplingRate.toString(), "out_of_range_0_to_1")
            out = out.copy(detailSamplingRate = DEFAULTS.detailSamplingRate)
        }
        if (!(config.eventSamplingRate in 0.0..1.0)) {
            report(reporter, "telemetryConfig.eventSamplingRate", config.eventSamplingRate.toString(), "out_of_range_0_to_1")
            out = out.copy(eventSamplingRate = DEFAULTS.eventSamplingRate)
        }
        if (config.spoolMaxAgeHours !in 1..336) {
            report(reporter, "telemetryConfig.spoolMaxAgeHours", config.spoolMaxAgeHours.toString(), "out_of_range_1_to_336")
            out = out.copy(spoolMaxAgeHours = DEFAULTS.spoolMaxAgeHours)
        }
        return out
    }

    /** Strict https-origin check: scheme == `https`, non-empty host, no query/fragment. */
    private fun isHttpsOrigin(url: String): Boolean {
        // A malformed URL returns false instead of throwing, so resolve stays non-throwing.
        val uri = try {
            URI(url)
        } catch (e: URISyntaxException) {
            return false
        }
        // host is null when the authority can't be parsed as a server host, which rejects such
        // URLs.
        return uri.scheme == "https" &&
            !uri.host.isNullOrEmpty() &&
            uri.rawQuery == null &&
            uri.rawFragment == null
    }

    private fun report(reporter: IAnalyticsReporter?, field: String, value: String, reason: String) {
        WildLogger.INSTANCE.log("[Config] invalid config; clamping to a safe value field=$field value=$value reason=$reason", LogLevel.ERROR)
        reporter?.configInvalid("", field, value, reason)
    }
}
