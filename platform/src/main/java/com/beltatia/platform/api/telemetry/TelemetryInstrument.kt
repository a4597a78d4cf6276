package com.beltatia.platform.api.telemetry

/** What every telemetry instrument (counter, gauge, histogram) has: the name it was created with. */
interface TelemetryInstrument {
    val name: String
}
