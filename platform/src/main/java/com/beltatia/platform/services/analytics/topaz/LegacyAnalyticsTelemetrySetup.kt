/*
 * Wraps the receiver's telemetry setup as a no-argument callable.
 */
package com.beltatia.platform.services.analytics.topaz

internal class LegacyAnalyticsTelemetrySetup(
    private val receiver: LegacyAnalyticsTelemetry,
) : () -> Unit {
    override fun invoke() = receiver.setupTelemetry()
}
