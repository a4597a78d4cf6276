/*
 * Serializable holder for one scope's log records in a telemetry payload.
 */
package adsmanager.core.telemetry

import kotlinx.serialization.Serializable

@Serializable
data class OtlpScopeLogs(
    val logRecords: List<OtlpLogRecord>,
)
