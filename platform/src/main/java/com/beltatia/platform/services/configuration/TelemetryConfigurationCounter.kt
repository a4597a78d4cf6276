package com.beltatia.platform.services.configuration

import com.beltatia.platform.api.telemetry.TelemetryCounter
import com.beltatia.platform.api.telemetry.TelemetryMetrics

/**
 * Resolves the telemetry counter lazily.
 *
 * A failed lookup leaves the counter unset, so the next call to [add] tries again.
 */
internal class TelemetryConfigurationCounter(
    private val metrics: TelemetryMetrics,
    private val name: String,
) : ConfigurationCounter {

    private val lock = Any()
    private var counter: TelemetryCounter? = null

    override fun add(value: Int, tags: Map<String, String>?) {
        val resolved = resolve() ?: return
        // An exception from the counter is logged here rather than passed back to the caller.
        try {
            resolved.add(value, tags)
        } catch (error: Exception) {
            ConfigurationLog.w("The counter $name refused a value.", error)
        }
    }

    private fun resolve(): TelemetryCounter? {
        // The lock keeps concurrent callers from creating the counter twice; the value is added
        // outside it.
        synchronized(lock) {
            return counter ?: runCatching { metrics.createCounter(name) }
                .getOrNull()
                .also { counter = it }
        }
    }
}
