package com.beltatia.platform.services.purchases.external

import com.google.gson.annotations.SerializedName as pv1

/**
 * JvmOverloads adds a no-argument constructor for Java callers, leaving errorMessage null.
 */
internal data class CheckoutErrorResponse @JvmOverloads constructor(
    @pv1("Err") val errorMessage: String? = null
)
