package com.beltatia.platform.services.identification

/**
 * A failure to persist the identity state. Returned as an [com.beltatia.platform.api.Outcome.Failure]
 * from [IdentificationImpl.initialize] and [IdentificationImpl.setPlayer].
 */
public data class IdentityPersistFailure(
    val message: String,
    val cause: Throwable? = null,
)
