/*
 * Describes one analytics event; @field: puts each SerializedName on the backing field, where Gson
 * reads the JSON keys.
 */
package com.beltatia.platform_unity.services.analytics

import com.google.gson.annotations.SerializedName

internal data class AnalyticsEventDeliveryPayload(
    @field:SerializedName("eventId") val eventId: String,
    @field:SerializedName("parameters") val parameters: Map<String, String>,
    @field:SerializedName("oneTime") val oneTime: Boolean,
)
