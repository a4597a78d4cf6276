package com.beltatia.platform.api.telemetry

interface TelemetryCounter : TelemetryInstrument {
    /**
     * Explicit overload so Java callers, which can't use Kotlin defaults, can omit tags.
     */
    fun add(amount: Int) {
        add(amount, null)
    }

    /**
     * Add [amount] to this counter, tagged with [tags].
     */
    fun add(amount: Int, tags: Map<String, String>? = null)
}
