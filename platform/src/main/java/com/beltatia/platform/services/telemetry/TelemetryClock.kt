package com.beltatia.platform.services.telemetry

/** The time source of telemetry data points, in Unix nanoseconds. */
interface TelemetryClock {
    fun unixNanoseconds(): Long
}

/** The wall clock, with millisecond precision. */
class SystemTelemetryClock : TelemetryClock {
    override fun unixNanoseconds(): Long = System.currentTimeMillis() * 1_000_000L
}

/** The source of the per-session sample value, compared with the sampling rate. */
interface TelemetryRandomSource {
    /** A value in [0, 1). */
    fun nextSample(): Double
}

class SystemTelemetryRandomSource : TelemetryRandomSource {
    override fun nextSample(): Double = kotlin.random.Random.nextDouble()
}

/** A scheduled flush tick that can be cancelled. */
interface TelemetryScheduledWork {
    fun cancel()
}
