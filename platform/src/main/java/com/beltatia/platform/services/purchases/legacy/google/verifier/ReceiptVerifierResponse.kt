/*
 * Gson model of a verification reply in which snake_case keys map through SerializedName. Every
 * parameter has a default, so keys missing from the JSON keep their defaults: with no
 * sub_expiration_ts, the expiry reads as 0L.
 */
package com.beltatia.platform.services.purchases.legacy.google.verifier

import com.google.gson.annotations.SerializedName

data class ReceiptVerifierResponse(
    val timestamp: String? = null,
    val signature: String? = null,
    @SerializedName("sub_expiration_ts")
    val subscriptionExpireTimestampSec: Long = 0L,
    @SerializedName("is_free_trial")
    val isFreeTrial: Boolean = false,
    val account: String = "",
    @SerializedName("is_upgraded")
    val isUpgraded: Boolean = false,
    @SerializedName("cancellation_date_time")
    val cancellationDateTime: Long = 0L,
    @SerializedName("purchase_type")
    val receiptType: Int? = -1,
)
