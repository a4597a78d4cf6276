package com.beltatia.platform.api.telemetry

interface TelemetryHistogram : TelemetryInstrument {
    /**
     * Tag-free overload for Java callers; forwards null tags to the two-argument form.
     */
    fun observe(value: Double) {
        observe(value, null)
    }

    /**
     * Add [value] to this histogram with optional [tags].
     */
    fun observe(value: Double, tags: Map<String, String>? = null)
}
