/*
 * Holds a metric's thread-safe tag map, start timestamp and retry count.
 */
package com.beltatia.platform.core.telemetry

import java.util.concurrent.ConcurrentHashMap

data class TelemetryMetric(
    val tags: ConcurrentHashMap<String, String>,
    var initialTimestamp: Long,
    var retries: Int = 0
) {
}
