/*
 * Gson-mapped analytics event: its id, optional string parameters, and a flag marking it one-time.
 */
package com.beltatia.platform_unity.services.analytics

import com.google.gson.annotations.SerializedName

data class AnalyticsEventPayload(
    @SerializedName("eventId") val eventId: String = "",
    @SerializedName("parameters") val parameters: Map<String, String>? = null,
    @SerializedName("oneTime") val oneTime: Boolean = false,
)
