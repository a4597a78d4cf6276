/*
 * Captures a named analytics event and its parameters for debugging, stamped with its creation
 * time.
 */
package adsmanager.core.analytics

import java.util.Date

data class DebugAnalyticsEvent(
    val timestamp: Date,
    val eventName: String,
    val parameters: Map<String, Any>,
    val cacheAttemptId: String?,
) {
    /**
     * Takes the attempt id from "cacheAttemptId", else from "attemptId"; a non-String value counts
     * as missing, which can leave it null.
     */
    constructor(eventName: String, parameters: Map<String, Any>) : this(
        timestamp = Date(),
        eventName = eventName,
        parameters = parameters,
        cacheAttemptId = parameters["cacheAttemptId"] as? String ?: parameters["attemptId"] as? String,
    )
}
