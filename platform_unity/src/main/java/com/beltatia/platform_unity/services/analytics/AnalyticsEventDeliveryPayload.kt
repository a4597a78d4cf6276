package com.beltatia.platform_unity.services.analytics

import com.google.gson.annotations.SerializedName as pv1

/**
 * Unlike AnalyticsEventPayload, every field here is required and parameters is never null.
 */
internal data class AnalyticsEventDeliveryPayload(
    @field:pv1("eventId") val eventId: String,
    @field:pv1("parameters") val parameters: Map<String, String>,
    @field:pv1("oneTime") val oneTime: Boolean,
)
