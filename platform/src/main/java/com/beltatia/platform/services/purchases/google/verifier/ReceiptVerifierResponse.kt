/*
 * Describes the reply a verification server gives for an accepted receipt, as Gson reads it from
 * JSON; snake_case keys are mapped through SerializedName, and missing keys keep the defaults
 * shown.
 */
package com.beltatia.platform.services.purchases.google.verifier

import com.google.gson.annotations.SerializedName

internal data class ReceiptVerifierResponse(
    val timestamp: String? = null,
    val signature: String? = null,
    @SerializedName("sub_expiration_ts") val subscriptionExpireTimestampSec: Long = 0,
    @SerializedName("is_free_trial") val isFreeTrial: Boolean = false,
    val account: String = "",
    @SerializedName("is_upgraded") val isUpgraded: Boolean = false,
    @SerializedName("cancellation_date_time") val cancellationDateTime: Long = 0,
    @SerializedName("purchase_type") val receiptType: Int? = -1,
)
