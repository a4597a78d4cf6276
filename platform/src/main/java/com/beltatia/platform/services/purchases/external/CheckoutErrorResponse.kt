/*
 * Holds a checkout error body read through Gson, with its message under the "Err" key.
 */
package com.beltatia.platform.services.purchases.external

import com.google.gson.annotations.SerializedName

internal data class CheckoutErrorResponse @JvmOverloads constructor(
    @SerializedName("Err") val errorMessage: String? = null
)
