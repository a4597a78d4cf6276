package dorsavan.ads

import adsmanager.core.telemetry.OtlpAdsTelemetry

/**
 * Records [spooled] `wildlife.ads.sdk.error.dropped` counts with attribute `reason` = `TAG_REJECTED`
 * on [telemetry], then adopts the spooled counts and starts the telemetry timer.
 */
public suspend fun flushSpooledCounts(spooled: Int, telemetry: OtlpAdsTelemetry): Unit {
    // Zero or negative spooled records nothing; each count becomes one increment.
    repeat(spooled) {
        telemetry.increment("wildlife.ads.sdk.error.dropped", "reason", "TAG_REJECTED")
    }
    telemetry.adoptSpooledCounts()
    telemetry.startTimer()
}
