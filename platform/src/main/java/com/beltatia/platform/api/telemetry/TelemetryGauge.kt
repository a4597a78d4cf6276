package com.beltatia.platform.api.telemetry

interface TelemetryGauge : TelemetryInstrument {
    /**
     * Tag-free overload for callers that can't use default arguments.
     */
    fun set(value: Int) {
        set(value, null)
    }

    /**
     * Set the current value, tagged with [tags].
     */
    fun set(value: Int, tags: Map<String, String>? = null)
}
