package adsmanager.core.telemetry

/**
 * Outcome of one export attempt: `Delivered`, `Retryable`, or `Rejected`
 * with the returned status.
 */
sealed class TelemetryExportResult {
    object Delivered : TelemetryExportResult()
    object Retryable : TelemetryExportResult()
    /**
     * Only Rejected carries a status; the other results are stateless singletons.
     */
    data class Rejected(val status: Int) : TelemetryExportResult()
}
