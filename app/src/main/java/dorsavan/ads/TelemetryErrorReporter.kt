/*
 * Counts an SDK error by its code name, optionally records its details, then schedules a debounced
 * telemetry flush.
 */
package dorsavan.ads

import adsmanager.core.telemetry.OtlpAdsTelemetry
import adsmanager.core.telemetry.TelemetryErrorCode

private class TelemetryErrorReporter(
    private val telemetry: OtlpAdsTelemetry,
    private val code: TelemetryErrorCode,
    private val detailed: Boolean,
    private val message: String?,
    private val cause: Throwable?
) {
    suspend fun report() {
        telemetry.increment("wildlife.ads.sdk.error", "error_code", code.name)
        // When detailed is false, message and cause are never sent; only the counter is kept.
        if (detailed) {
            telemetry.recordDetail(code, message, cause)
        }
        telemetry.scheduleDebouncedFlush()
    }
}
