/*
 * Serializable request body that wraps a list of resource log batches.
 */
package adsmanager.core.telemetry

import kotlinx.serialization.Serializable

@Serializable
internal data class OtlpLogsRequest(
    val resourceLogs: List<OtlpResourceLogs>
)
